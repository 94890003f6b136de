package cn.fenbedex.talkmoment.card_feature.talk;

/**
 * Joins the talk list to its source: the list registers as the callback, the source (set by the
 * talk manager) fills it, and reload asks the source to fill it again.
 */
public class EventDispatcher {
    private static EventDispatcher instance;

    private WaTalkListCallback callback;
    private WaTalkListener listener;

    public static synchronized EventDispatcher getInstance() {
        if (instance == null) {
            instance = new EventDispatcher();
        }
        return instance;
    }

    public void setCallback(WaTalkListCallback callback) {
        this.callback = callback;
    }

    public void setListener(WaTalkListener listener) {
        this.listener = listener;
    }

    public WaTalkListener getListener() {
        return listener;
    }

    public void reload() {
        if (listener != null && callback != null) {
            listener.attach(callback);
        }
    }
}
