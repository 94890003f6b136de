package cn.fenbedex.talkmoment.home.user.ugc;

import android.app.Activity;

import cn.fenbedex.talkmoment.AppContext;

/**
 * Shares a published post to outside channels (the toggles of WaShareToGroupView). Requests are
 * queued on UgcPublisher, which opens one share sheet at a time.
 */
public class PublishHelper {

    private static PublishHelper instance;
    private Activity activity;

    public static class PublishRequest {
        public final int channelId;
        public final String text;
        public final String url;

        public PublishRequest(int channelId, String text, String url) {
            this.channelId = channelId;
            this.text = text;
            this.url = url;
        }
    }

    public static synchronized PublishHelper getInstance(Activity activity) {
        if (instance == null) {
            instance = new PublishHelper();
        }
        instance.activity = activity;
        return instance;
    }

    public void send(PublishRequest request) {
        UgcPublisher.get(activity).enqueue(request);
    }

    /** Ends a publishing session: the soft keyboard the composer left open is hidden. */
    public void hide() {
        AppContext.getInstance().hideKeyboard();
    }
}
