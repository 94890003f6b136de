package cn.fenbedex.talkmoment.home;

import android.content.Context;

/**
 * Whether the update check found a newer version, for the home screen's lifetime.
 */
public class HomeUpdateState {
    private static HomeUpdateState instance;
    private boolean hasUpdate;

    public static synchronized HomeUpdateState getInstance() {
        if (instance == null) {
            instance = new HomeUpdateState();
        }
        return instance;
    }

    public void setHasUpdate(boolean hasUpdate) {
        this.hasUpdate = hasUpdate;
    }

    /**
     * The home screen of this context is going away: the state is dropped and the views that
     * registered under the context are released.
     */
    public static synchronized void release(Context context) {
        instance = null;
        ReleasableRegistry.getInstance().release(context);
    }
}
