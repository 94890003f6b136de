/*
 * Thread that waits on a private lock until the subclass's isReady returns true, then calls doWork
 * once and finishes. restart and cancel notify the lock, waking the loop to re-check readiness or
 * to stop. doWork runs while the lock is held, so restart and cancel block until it returns.
 */
package unnamed;

public abstract class PausableThread extends Thread{
    private final Object lock = new Object();
    private boolean started = false;
    private boolean waiting = false;
    private boolean cancelled = false;
    private boolean finished = false;

    public abstract boolean isReady();
    public abstract void doWork();

    @Override
    public void run() {
        synchronized (lock) {
            started = true;
            // If restart is already waiting for the thread to start, wake it now.
            if (waiting) {
                lock.notify();
                waiting = false;
            }
            // Readiness is re-checked after each wake-up; an interrupt is swallowed and only
            // triggers another check.
            while (!cancelled ) {
                if (isReady()) {
                    doWork();
                    break;
                }else{
                    try {
                        lock.wait();
                    }catch (InterruptedException e) {
                    }
                }
            }
            finished = true;
        }
    }

    /**
     * 重新执行线程run方法
     */
    public void restart() {
        synchronized (lock) {
            // After finishing, the flags are reset and run is called directly, so the loop and
            // doWork execute on the caller's thread.
            if (finished) {
                reset();
                run();
            }
            // Before run has started, waits until run sets started and notifies.
            if (!started) {
                try {
                    waiting = true;
                    lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Wakes run's wait so it re-checks isReady.
            lock.notify();
        }
    }

    /**
     * 取消线程，不再执行run方法
     */
    public void cancel() {
        // The loop exits at its next wake-up; a doWork call already running is not stopped.
        synchronized (lock) {
            cancelled = true;
            lock.notify();
        }
    }

    private void reset() {

        started = false;
        waiting = false;
        cancelled = false;
        finished = false;
    }
}
