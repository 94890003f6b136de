package cn.fenbedex.talkmoment;

import java.util.ArrayList;

/**
 * Hands the main activity's permission results to the views that registered for them.
 */
public class EventDispatcher {
    public interface PermissionListener {
        void onPermissionResult(int requestCode, String[] permissions, int[] grantResults);
    }

    private static EventDispatcher instance;
    private final ArrayList<PermissionListener> listeners = new ArrayList<>();

    public static synchronized EventDispatcher getInstance() {
        if (instance == null) {
            instance = new EventDispatcher();
        }
        return instance;
    }

    public void register(PermissionListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregister(Object listener) {
        listeners.remove(listener);
    }

    public void dispatchPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        for (PermissionListener listener : new ArrayList<>(listeners)) {
            listener.onPermissionResult(requestCode, permissions, grantResults);
        }
    }
}
