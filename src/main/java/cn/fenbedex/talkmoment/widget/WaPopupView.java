package cn.fenbedex.talkmoment.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import cn.fenbedex.talkmoment.AppContext;

/**
 * Full-screen popup frame: its content sits at the bottom over a dimmed background, and a tap on
 * the background closes the popup. The dismiss listener hears every close.
 */
public class WaPopupView extends FrameLayout {

    public interface OnDismissListener {
        void onDismiss();
    }

    private OnDismissListener dismissListener;

    public WaPopupView(Context context) {
        super(context);
        setBackgroundColor(0x80000000);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppContext.getInstance().dismissPopup();
            }
        });
    }

    public void setContent(View content) {
        removeAllViews();
        // Taps on the content must not reach the background's close handler.
        content.setClickable(true);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void setOnDismissListener(OnDismissListener listener) {
        this.dismissListener = listener;
    }

    void notifyDismiss() {
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }
}
