package cn.fenbedex.corelib.core;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The worker thread that the core library runs background work on (database queries), and the
 * main-thread handler that hands results back. release() stops the worker; the next use starts a
 * new one.
 */
public final class CoreRuntime {

    private static ExecutorService worker;
    private static Handler mainHandler;

    public static synchronized void runInBackground(Runnable task) {
        if (worker == null) {
            worker = Executors.newSingleThreadExecutor();
        }
        worker.execute(task);
    }

    public static synchronized void runOnMainThread(Runnable task) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(task);
    }

    public static synchronized void release() {
        if (worker != null) {
            worker.shutdown();
            worker = null;
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
    }
}
