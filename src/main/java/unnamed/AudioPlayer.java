package unnamed;

import cn.fenbedex.talkmoment.AppContext;
import cn.fenbedex.talkmoment.chat.data.AudioData;
import cn.fenbedex.talkmoment.chat.data.FireworksImgModel;

/**
 * Opens what a card plays: an article or audio page, or one image of a picture item.
 */
public class AudioPlayer {
    private static AudioPlayer instance;

    public static AudioPlayer getInstance() {
        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }

    public void play(AudioData data) {
        AppContext.getInstance().openUrl(data.url, null);
    }

    public void play(FireworksImgModel model) {
        play(model, 0);
    }

    public void play(FireworksImgModel model, int index) {
        String url = model.getUrl(index);
        if (url == null || url.isEmpty()) {
            return;
        }
        AppContext.getInstance().openUrl(url, null);
        model.notifyLoaded(index);
    }
}
