/*
 * Runs the wrapped task only while it is still reachable elsewhere; once it has been collected,
 * run does nothing.
 */
package unnamed;

import java.lang.ref.WeakReference;

public class WeakRunnable implements Runnable {
    private WeakReference<Runnable> runnableRef;

    public WeakRunnable(Runnable r) {
        this.runnableRef = new WeakReference<>(r);
    }

    @Override
    public void run() {
        Runnable r = runnableRef.get();
        if (r != null) {
            r.run();
        }
    }
}
