package cn.fenbedex.talkmoment.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.fenbedex.corelib.core.DelayedTask;
import cn.fenbedex.talkmoment.AppContext;
import cn.fenbedex.talkmoment.R;

import unnamed.DisplayUtil;
import unnamed.IconButton;

/**
 * A page's title bar below the status bar: a back arrow that closes the page, a centred title, an
 * optional action icon on the right and a 1px bottom line.
 */
public class TitleBar extends FrameLayout {
    private final IconButton backButton;
    private final TextView titleView;
    private final IconButton actionButton;
    private final View lineView;
    private final int statusBarHeight = DisplayUtil.getStatusBarHeight();
    private final int barHeight = DisplayUtil.dpToPx(48);
    private int bgColor = Color.WHITE;
    private float bgAlpha = 1f;
    private DelayedTask action;

    public TitleBar(Context context) {
        super(context);
        backButton = new IconButton(context);
        backButton.setImageResource(R.drawable.ic_nav_back);
        backButton.setIconSize(24);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppContext.getInstance().hideKeyboard();
                AppContext.getInstance().goBack();
            }
        });
        addView(backButton, new LayoutParams(barHeight, barHeight, Gravity.LEFT | Gravity.TOP));

        titleView = new TextView(context);
        titleView.setTextSize(18);
        titleView.setTextColor(0xff424242);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT, barHeight, Gravity.TOP);
        titleParams.leftMargin = titleParams.rightMargin = barHeight;
        addView(titleView, titleParams);

        actionButton = new IconButton(context);
        actionButton.setIconSize(24);
        actionButton.setVisibility(GONE);
        actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (action != null) {
                    action.run();
                }
            }
        });
        addView(actionButton, new LayoutParams(barHeight, barHeight, Gravity.RIGHT | Gravity.TOP));

        lineView = new View(context);
        lineView.setBackgroundColor(0x1a000000);
        addView(lineView, new LayoutParams(LayoutParams.MATCH_PARENT, 1, Gravity.BOTTOM));

        setPadding(0, statusBarHeight, 0, 0);
        applyBackground();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(statusBarHeight + barHeight, MeasureSpec.EXACTLY));
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    public void setActionDrawable(int resId) {
        actionButton.setImageResource(resId);
        actionButton.setVisibility(VISIBLE);
    }

    public void setAction(DelayedTask action) {
        this.action = action;
    }

    public void setWhiteBackArrow(boolean white) {
        backButton.setColorFilter(white ? Color.WHITE : 0xff424242);
    }

    public void setAllBackViewColor(int color) {
        bgColor = color;
        applyBackground();
    }

    public void setBgAlpha(float alpha) {
        bgAlpha = alpha;
        applyBackground();
    }

    public void setLineColor(int color) {
        lineView.setBackgroundColor(color);
    }

    public void setLineHiden(boolean hidden) {
        lineView.setVisibility(hidden ? GONE : VISIBLE);
    }

    private void applyBackground() {
        int alpha = Math.round(Color.alpha(bgColor) * bgAlpha);
        setBackgroundColor((bgColor & 0x00ffffff) | (alpha << 24));
    }
}
