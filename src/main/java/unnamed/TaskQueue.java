package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * Tasks queued on the main thread; clear drops those not yet run.
 */
public class TaskQueue {

    private static final TaskQueue sInstance = new TaskQueue();

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static TaskQueue getInstance() {
        return sInstance;
    }

    public void clear() {
        mHandler.removeCallbacksAndMessages(null);
    }
}
