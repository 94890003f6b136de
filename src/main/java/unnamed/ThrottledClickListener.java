/*
 * Click listener that drops rapid repeat clicks and passes the rest to onThrottledClick, timing
 * them against a static time shared by listeners or against this instance's own last click.
 */
package unnamed;

import android.view.View;

public abstract class ThrottledClickListener implements View.OnClickListener {
    private static long globalLastClickTime = 0;
    private boolean useInstanceTime;

    public ThrottledClickListener() {
        this(false);
    }

    public ThrottledClickListener(boolean useInstanceTime) {
        this.useInstanceTime = useInstanceTime;
    }

    private long lastClickTime;

    // ignores clicks less than 800ms after the previous one
    @Override
    public void onClick(View v) {
        long lastTime = this.useInstanceTime ? lastClickTime : globalLastClickTime;
        long now = System.currentTimeMillis();
        long delta = now - lastTime;
        // Example: after a click at 1000 ms, one at 1500 (delta 500) is dropped and one at 1900
        // (delta 900) runs; a delta of zero or less also runs. Both times are updated, so any
        // accepted click restarts the shared window too.
        if (0 < delta && delta < 800) return;

        lastClickTime = now;
        globalLastClickTime = now;
        onThrottledClick(v);
    }

    public abstract void onThrottledClick(View v);
}
