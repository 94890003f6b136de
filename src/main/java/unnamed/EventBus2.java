package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * Delivers picture-picker results and other events to the registered listeners on the main thread.
 */
public class EventBus2 {
    private static EventBus2 instance;
    private final ArrayList<MessageEventListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized EventBus2 getInstance() {
        if (instance == null) {
            instance = new EventBus2();
        }
        return instance;
    }

    public void register(MessageEventListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregister(MessageEventListener listener) {
        listeners.remove(listener);
    }

    public void post(final Object data) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (MessageEventListener listener : new ArrayList<>(listeners)) {
                    listener.messageEventBack(data);
                }
            }
        });
    }

    public void postPath(String path) {
        post(path);
    }

    public void reset() {
        listeners.clear();
        handler.removeCallbacksAndMessages(null);
    }
}
