package cn.fenbedex.talkmoment.framework.media;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.fenbedex.corelib.core.DelayedTask;

/**
 * A main-thread handler that runs its task for every message it receives.
 */
public class CallbackHandler extends Handler {

    private final DelayedTask task;

    public CallbackHandler(DelayedTask task) {
        super(Looper.getMainLooper());
        this.task = task;
    }

    @Override
    public void handleMessage(Message msg) {
        if (task != null) {
            task.run();
        }
    }
}
