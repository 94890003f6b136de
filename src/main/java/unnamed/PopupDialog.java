package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The frame of one dialog: a dimmed full-screen backdrop with the dialog view centred on it. A tap
 * on the backdrop cancels a cancelable dialog.
 */
public class PopupDialog extends FrameLayout {

    /**
     * Told when a dialog shows, is confirmed, is cancelled (back, backdrop, cancel button) and
     * goes away.
     */
    public interface DialogCallback {
        default void onShow() {
        }

        default void onConfirm() {
        }

        default void onCancel() {
        }

        default void onDismiss() {
        }
    }

    private final View dialogView;
    private final DialogCallback callback;

    public PopupDialog(Context context, View dialogView, DialogCallback callback) {
        super(context);
        this.dialogView = dialogView;
        this.callback = callback;
        setBackgroundColor(0x80000000);
        LayoutParams params;
        if (dialogView.getLayoutParams() != null) {
            params = new LayoutParams(dialogView.getLayoutParams());
        } else {
            params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        params.gravity = Gravity.CENTER;
        params.leftMargin = params.rightMargin = DisplayUtil.dpToPx(40);
        addView(dialogView, params);
    }

    public View getDialogView() {
        return dialogView;
    }

    public DialogCallback getCallback() {
        return callback;
    }

    public boolean isCancelable() {
        return !(dialogView instanceof ConfirmDialog) || ((ConfirmDialog) dialogView).isCancelable();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && isCancelable()
                && !DisplayUtil.isTouchInside(event, dialogView) && getParent() instanceof DialogManager) {
            ((DialogManager) getParent()).cancel(dialogView);
        }
        // The backdrop takes every touch, so nothing below it reacts.
        return true;
    }
}
