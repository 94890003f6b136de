package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The full-screen container of one page or popup. It shows the callback every touch first; a tap
 * outside a popup's content dismisses it unless the callback is modal or refuses.
 */
public class PopupTouchView extends FrameLayout {
    private final View content;
    private final PopupManager.PopupCallback callback;
    private final boolean popup;

    public PopupTouchView(Context context, View content, PopupManager.PopupCallback callback, boolean popup) {
        super(context);
        this.content = content;
        this.callback = callback;
        this.popup = popup;
        ViewGroup.LayoutParams params = content.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        addView(content, params);
    }

    public View getContent() {
        return content;
    }

    public PopupManager.PopupCallback getCallback() {
        return callback;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean inside = DisplayUtil.isTouchInside(event, content);
        if (callback != null && callback.onTouch(inside, event, this)) {
            return true;
        }
        if (handleTouch(inside, event, this)) {
            return true;
        }
        super.dispatchTouchEvent(event);
        // Touches never fall through to the pages below.
        return true;
    }

    /**
     * Touches inside the content are left to it. Outside, they are consumed, and lifting the
     * finger dismisses a popup that is not modal and may be dismissed.
     */
    public boolean handleTouch(boolean isTouchInside, MotionEvent event, View rootContainer) {
        if (isTouchInside) {
            return false;
        }
        if (popup && event.getAction() == MotionEvent.ACTION_UP
                && (callback == null || (!callback.isModal() && callback.canDismiss()))) {
            if (getParent() instanceof PopupManager) {
                ((PopupManager) getParent()).close(content);
            }
        }
        return true;
    }
}
