/*
 * Headless fragment that relays its own start, pause, stop and destroy callbacks to registered
 * listeners. It remembers the latest state so that a listener added late is brought up to date.
 * There is no way to remove a listener.
 */
package unnamed;

import android.app.Fragment;

import java.util.ArrayList;

public class LifecycleFragment extends Fragment {

    private boolean started = false;
    private boolean destroyed = false;
    private boolean stopped = false;

    private ArrayList<LifecycleHooks.LifecycleListener> listeners = new ArrayList<>();

    /**
     * Duplicates are ignored. A new listener gets one replayed call: onDestroy if destroyed, else
     * onStart if started, else onStop if stopped. Before the first start it gets nothing, and a
     * pause is never replayed.
     */
    public void addListener(LifecycleHooks.LifecycleListener listener) {
        if (listeners.contains(listener)) {
            return;
        }

        listeners.add(listener);

        if (destroyed) {
            listener.onDestroy();
            return;
        } else if (started) {
            listener.onStart();
            return;
        } else if (stopped) {
            listener.onStop();

            return;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        started = true;
        for (LifecycleHooks.LifecycleListener lcl : listeners) {
            lcl.onStart();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        for (LifecycleHooks.LifecycleListener lcl : listeners) {
            lcl.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        started = false;
        stopped = true;
        for (LifecycleHooks.LifecycleListener lcl : listeners) {
            lcl.onStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        destroyed = true;
        for (LifecycleHooks.LifecycleListener lcl : listeners) {
            lcl.onDestroy();
        }
    }
}
