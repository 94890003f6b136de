package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

import cn.fenbedex.talkmoment.AppContext;

/**
 * The page layer of the root view. Pages and popups share one stack, so whatever was opened last
 * is drawn on top and is the first to close. Each entry sits in its own PopupTouchView.
 */
public class PopupManager extends FrameLayout {

    /**
     * Told about one page or popup. Every method has a no-op default except where noted.
     */
    public interface PopupCallback {
        void onShow();

        void onDismiss();

        void onClosed();

        /**
         * Sees every touch on the popup's container first. Returning true consumes it.
         */
        boolean onTouch(boolean isTouchInside, MotionEvent event, View rootContainer);

        /**
         * A modal popup is not dismissed by a tap outside its content.
         */
        boolean isModal();

        /**
         * Checked before a tap outside the content dismisses the popup.
         */
        boolean canDismiss();

        /**
         * When true, back calls onBackPressed instead of closing the page.
         */
        boolean interceptsBack();

        void onBackPressed();
    }

    public static class PopupAdapterCallback implements PopupCallback {
        @Override
        public void onShow() {
        }

        @Override
        public void onDismiss() {
        }

        @Override
        public void onClosed() {
        }

        @Override
        public boolean onTouch(boolean isTouchInside, MotionEvent event, View rootContainer) {
            return false;
        }

        @Override
        public boolean isModal() {
            return false;
        }

        @Override
        public boolean canDismiss() {
            return true;
        }

        @Override
        public boolean interceptsBack() {
            return false;
        }

        /**
         * Closes the top page without asking interceptsBack again.
         */
        @Override
        public void onBackPressed() {
            AppContext.getInstance().dismissPopup();
        }
    }

    private final ArrayList<PopupTouchView> stack = new ArrayList<>();

    public PopupManager(Context context) {
        super(context);
    }

    public void show(View view, PopupCallback callback, boolean popup) {
        if (view == null) {
            return;
        }
        DisplayUtil.detachFromParent(view);
        PopupTouchView container = new PopupTouchView(getContext(), view, callback, popup);
        stack.add(container);
        addView(container, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (callback != null) {
            callback.onShow();
        }
    }

    public PopupCallback getTopCallback() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).getCallback();
    }

    public int size() {
        return stack.size();
    }

    /**
     * Closes the page holding the view, or the top one when the view is null. Returns false when
     * there was nothing to close.
     */
    public boolean close(View view) {
        PopupTouchView container = null;
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (view == null || stack.get(i).getContent() == view) {
                container = stack.get(i);
                break;
            }
        }
        if (container == null) {
            return false;
        }
        stack.remove(container);
        removeView(container);
        PopupCallback callback = container.getCallback();
        if (callback != null) {
            callback.onDismiss();
            callback.onClosed();
        }
        if (container.getContent() instanceof Releasable) {
            ((Releasable) container.getContent()).release();
        }
        return true;
    }

    public boolean closeTop() {
        return close(null);
    }

    public void closeAll() {
        while (closeTop()) {
        }
    }
}
