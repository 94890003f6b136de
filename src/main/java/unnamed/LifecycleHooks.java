/*
 * Holds the listener contract that LifecycleFragment calls for each lifecycle event.
 */
package unnamed;

public interface LifecycleHooks {

    public interface LifecycleListener {
        void onStart();

        void onPause();

        void onStop();

        void onDestroy();
    }

}
