/*
 * Runs posted tasks on its own started HandlerThread, wrapping each one in a WeakRunnable so that
 * the message queue holds the task only weakly.
 */
package unnamed;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

public class BackgroundHandler {
    private HandlerThread thread;
    private Handler handler;

    public BackgroundHandler(String name) {
        this.thread = new HandlerThread("wa_" + name);
        this.thread.start();
        this.handler = new Handler(this.thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };
    }

    /**
     * A task runs only if the caller still holds a strong reference to it when its turn comes;
     * otherwise it is skipped without notice.
     */
    public void post(Runnable r) {
        this.handler.post(new WeakRunnable(r));
    }

    public void postDelayed(Runnable r, long delay) {
        this.handler.postDelayed(new WeakRunnable(r), delay);
    }


    public Handler getHandler() {
        return handler;
    }
}
