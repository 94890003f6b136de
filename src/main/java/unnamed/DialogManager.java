package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * The dialog layer of the root view, above the pages. The last dialog shown is on top.
 */
public class DialogManager extends FrameLayout {

    public interface DialogCallback extends PopupDialog.DialogCallback {
    }

    private final ArrayList<PopupDialog> dialogs = new ArrayList<>();

    public DialogManager(Context context) {
        super(context);
    }

    public void show(View view, PopupDialog.DialogCallback callback) {
        if (view == null || find(view) != null) {
            return;
        }
        DisplayUtil.detachFromParent(view);
        if (view instanceof ConfirmDialog) {
            ((ConfirmDialog) view).dialogCallback = callback;
        }
        PopupDialog frame = new PopupDialog(getContext(), view, callback);
        dialogs.add(frame);
        addView(frame, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (callback != null) {
            callback.onShow();
        }
    }

    private PopupDialog find(View view) {
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (view == null || dialogs.get(i).getDialogView() == view) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    /**
     * Removes the dialog (the top one when null). Returns false when there was none.
     */
    public boolean dismiss(View view) {
        PopupDialog frame = find(view);
        if (frame == null) {
            return false;
        }
        dialogs.remove(frame);
        removeView(frame);
        if (frame.getCallback() != null) {
            frame.getCallback().onDismiss();
        }
        return true;
    }

    /**
     * Back or a tap on the backdrop: a cancelable dialog is cancelled and removed. A dialog that
     * cannot be cancelled stays, and the back key is still taken. Returns false with no dialog.
     */
    public boolean cancel(View view) {
        PopupDialog frame = find(view);
        if (frame == null) {
            return false;
        }
        if (!frame.isCancelable()) {
            return true;
        }
        if (frame.getCallback() != null) {
            frame.getCallback().onCancel();
        }
        return dismiss(frame.getDialogView());
    }

    public void dismissAll() {
        while (dismiss(null)) {
        }
    }
}
