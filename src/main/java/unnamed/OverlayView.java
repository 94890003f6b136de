package unnamed;

import android.content.Context;
import android.widget.FrameLayout;

import cn.fenbedex.talkmoment.AppContext;

/**
 * A full-screen view shown above everything else in the root view's overlay layer; back removes
 * it.
 */
public class OverlayView extends FrameLayout {

    public OverlayView(Context context) {
        super(context);
        setBackgroundColor(0x80000000);
    }

    public void show() {
        AppContext.getInstance().overlay.attach(this);
    }

    public void dismiss() {
        AppContext.getInstance().overlay.detach(this);
    }
}
