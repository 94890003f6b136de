package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.corelib.core.CompletionCallback;
import cn.fenbedex.corelib.core.ErrorCallback;
import cn.fenbedex.corelib.core.ExceptionCallback;
import cn.fenbedex.corelib.core.SimpleCallback;
import cn.fenbedex.talkmoment.AppContext;

/**
 * A dialog view: a content area above a "取消" and a "确定" (action) button. By default the action
 * button confirms (the confirm callbacks run with a null error) and closes; callers may give it
 * their own listener instead. Shown through AppContext.showDialog or show().
 */
public class ConfirmDialog extends LinearLayout {
    private final FrameLayout contentContainer;
    private final TextView cancelButton;
    private final TextView actionButton;
    private boolean cancelable = true;

    private SimpleCallback confirmCallback;
    private SimpleCallback cancelCallback;
    PopupDialog.DialogCallback dialogCallback;

    public ConfirmDialog(Context context) {
        super(context);
        setOrientation(VERTICAL);
        DisplayUtil.setRoundRadiusBackground(this, Color.WHITE, DisplayUtil.dpToPx(12));

        contentContainer = new FrameLayout(context);
        int padding = DisplayUtil.dpToPx(16);
        contentContainer.setPadding(padding, padding, padding, padding);
        addView(contentContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        View divider = new View(context);
        divider.setBackgroundColor(0x1a000000);
        addView(divider, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        LinearLayout buttons = new LinearLayout(context);
        cancelButton = createButton(context, "取消", 0xff999999);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelCallback != null) {
                    cancelCallback.onComplete(null);
                }
                if (dialogCallback != null) {
                    dialogCallback.onCancel();
                }
                dismiss();
            }
        });
        buttons.addView(cancelButton, new LayoutParams(0, DisplayUtil.dpToPx(48), 1));
        actionButton = createButton(context, "确定", 0xff44af72);
        actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        buttons.addView(actionButton, new LayoutParams(0, DisplayUtil.dpToPx(48), 1));
        addView(buttons, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private static TextView createButton(Context context, String text, int color) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextSize(16);
        button.setTextColor(color);
        button.setGravity(Gravity.CENTER);
        return button;
    }

    public TextView getActionButton() {
        return actionButton;
    }

    public void setContentView(View view) {
        contentContainer.removeAllViews();
        contentContainer.addView(view);
    }

    public ConfirmDialog setMessage(String message) {
        TextView textView = new TextView(getContext());
        textView.setText(message);
        textView.setTextSize(16);
        textView.setTextColor(0xff424242);
        textView.setGravity(Gravity.CENTER);
        setContentView(textView);
        return this;
    }

    public ConfirmDialog setActionText(String text) {
        actionButton.setText(text);
        return this;
    }

    public void setCancelText(String text) {
        cancelButton.setText(text);
    }

    public void setContenViewPaddingTop(int top) {
        contentContainer.setPadding(contentContainer.getPaddingLeft(), top,
                contentContainer.getPaddingRight(), contentContainer.getPaddingBottom());
    }

    /**
     * A dialog that cannot be cancelled has no cancel button and ignores back and the backdrop.
     */
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        cancelButton.setVisibility(cancelable ? VISIBLE : GONE);
    }

    public boolean isCancelable() {
        return cancelable;
    }

    /**
     * What confirming does, besides closing; the callers' callback types all take a null error.
     */
    public ConfirmDialog setConfirmCallback(final ErrorCallback callback) {
        this.confirmCallback = new SimpleCallback() {
            @Override
            public void onComplete(Exception e) {
                callback.onError(e);
            }
        };
        return this;
    }

    public ConfirmDialog setConfirmCallback(final CompletionCallback callback) {
        this.confirmCallback = new SimpleCallback() {
            @Override
            public void onComplete(Exception e) {
                callback.onDone(e);
            }
        };
        return this;
    }

    public ConfirmDialog setCallback(ExceptionCallback callback) {
        this.confirmCallback = callback;
        return this;
    }

    public void setOnConfirm(ActionCallback callback) {
        this.confirmCallback = callback;
    }

    /**
     * Runs when the cancel button is pressed (not on back or a tap outside).
     */
    public void setOnCancel(ActionCallback callback) {
        this.cancelCallback = callback;
    }

    /**
     * Hands the callback over and shows the dialog with it; the last call of a dialog() chain.
     */
    public ConfirmDialog setDialogCallback(PopupDialog.DialogCallback callback) {
        this.dialogCallback = callback;
        AppContext.getInstance().showDialog(this, callback);
        return this;
    }

    public ConfirmDialog show() {
        AppContext.getInstance().showDialog(this, dialogCallback);
        return this;
    }

    public void dismiss() {
        AppContext.getInstance().dismissDialog(this);
    }

    private void confirm() {
        if (confirmCallback != null) {
            confirmCallback.onComplete(null);
        }
        if (dialogCallback != null) {
            dialogCallback.onConfirm();
        }
        dismiss();
    }
}
