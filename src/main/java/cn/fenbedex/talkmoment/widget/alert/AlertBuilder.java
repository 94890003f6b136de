package cn.fenbedex.talkmoment.widget.alert;

import android.app.Activity;
import android.view.View;

import cn.fenbedex.talkmoment.AppContext;

import unnamed.ConfirmDialog;

/**
 * Builds a message dialog on the app's dialog layer. The confirm listener runs when the action
 * button is pressed, after the dialog closes.
 */
public class AlertBuilder {
    private String message;
    private boolean cancelable = true;
    private View.OnClickListener confirmListener;
    private ConfirmDialog dialog;

    public AlertBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public AlertBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public AlertBuilder setOnConfirmListener(View.OnClickListener listener) {
        this.confirmListener = listener;
        return this;
    }

    public AlertBuilder attach(Activity activity) {
        dialog = new ConfirmDialog(activity);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        final ConfirmDialog shown = dialog;
        dialog.getActionButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shown.dismiss();
                if (confirmListener != null) {
                    confirmListener.onClick(v);
                }
            }
        });
        return this;
    }

    public void show() {
        if (dialog != null) {
            AppContext.getInstance().showDialog(dialog, null);
        }
    }
}
