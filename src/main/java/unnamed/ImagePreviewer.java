package unnamed;

import cn.fenbedex.talkmoment.chat.data.FireworksImgModel;

/**
 * Full-screen preview of an image model's first image on black; a tap closes it.
 */
public class ImagePreviewer {

    private static ImagePreviewer instance;

    public static synchronized ImagePreviewer getInstance() {
        if (instance == null) {
            instance = new ImagePreviewer();
        }
        return instance;
    }

    public void preview(FireworksImgModel model) {
        PhotoBrowser.getInstance().openGallery(model, 0);
    }
}
