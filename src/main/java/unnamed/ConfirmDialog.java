package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenbedex.corelib.core.CompletionCallback;
import cn.fenbedex.corelib.core.ErrorCallback;
import cn.fenbedex.corelib.core.ExceptionCallback;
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

    private ErrorCallback errorCallback;
    private CompletionCallback completionCallback;
    private ExceptionCallback exceptionCallback;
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

    public ConfirmDialog setPositiveText(String text) {
        actionButton.setText(text);
        return this;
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

    public ConfirmDialog setConfirmCallback(ErrorCallback callback) {
        this.errorCallback = callback;
        return this;
    }

    public ConfirmDialog setConfirmCallback(CompletionCallback callback) {
        this.completionCallback = callback;
        return this;
    }

    public ConfirmDialog setCallback(ExceptionCallback callback) {
        this.exceptionCallback = callback;
        return this;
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
        if (errorCallback != null) {
            errorCallback.onError(null);
        }
        if (completionCallback != null) {
            completionCallback.onDone(null);
        }
        if (exceptionCallback != null) {
            exceptionCallback.onComplete(null);
        }
        if (dialogCallback != null) {
            dialogCallback.onConfirm();
        }
        dismiss();
    }
}
