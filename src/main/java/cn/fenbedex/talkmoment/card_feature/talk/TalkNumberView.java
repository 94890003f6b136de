package cn.fenbedex.talkmoment.card_feature.talk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import unnamed.DisplayUtil;

/**
 * Red unread-count badge ("99+" above 99). With showZero false a count of 0 hides it.
 */
public class TalkNumberView extends FrameLayout {

    public TextView textView;

    private final boolean showZero;

    public TalkNumberView(Context context) {
        this(context, true);
    }

    public TalkNumberView(Context context, boolean showZero) {
        super(context);
        this.showZero = showZero;

        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(10);
        textView.setGravity(Gravity.CENTER);
        textView.setMinWidth(DisplayUtil.dpToPx(16));
        int padding = DisplayUtil.dpToPx(4);
        textView.setPadding(padding, 0, padding, 0);
        DisplayUtil.setRoundRadiusBackground(textView, 0xffff3b30, DisplayUtil.dpToPx(8));
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, DisplayUtil.dpToPx(16)));

        if (!showZero) {
            setVisibility(GONE);
        }
    }

    public void setNum(int num) {
        textView.setText(num > 99 ? "99+" : String.valueOf(num));
        if (!showZero) {
            setVisibility(num > 0 ? VISIBLE : GONE);
        }
    }

    public void clear() {
        setNum(0);
        setVisibility(GONE);
    }
}
