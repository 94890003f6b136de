package unnamed;

import android.content.Context;

/**
 * Tells from a view's size changes whether the soft keyboard is up: the view is then more than
 * 100dp shorter than the tallest height seen at the current width.
 */
public class KeyboardHelper {

    private final int mThreshold;
    private int mFullHeight;
    private boolean mKeyboardShown;

    public KeyboardHelper(Context context) {
        mThreshold = Math.round(100 * context.getResources().getDisplayMetrics().density);
    }

    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w != oldw) {
            // A new width (first layout or rotation) starts over.
            mFullHeight = 0;
        }
        mFullHeight = Math.max(mFullHeight, Math.max(h, w == oldw ? oldh : 0));
        mKeyboardShown = mFullHeight - h > mThreshold;
    }

    public boolean isKeyboardShown() {
        return mKeyboardShown;
    }
}
