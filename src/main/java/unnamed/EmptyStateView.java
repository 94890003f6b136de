/*
 * A full-size clickable placeholder that stacks a 120dp icon above a centered gray message. The
 * constructor builds both children, and setConfig swaps the icon, the text and the top padding in
 * one call. onMeasure sizes the icon exactly and lets the message reach at most the parent width.
 * onLayout then places the icon and message top to bottom. It picks the icon's top from
 * blankPadding first, then topPadding, and otherwise centers vertically.
 */
package unnamed;

import cn.fenbedex.talkmoment.R;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 空的缺省背景图
 */

public class EmptyStateView extends FrameLayout{
    private ImageView iconView;
    private int iconSize;
    private TextView messageView;
    private View customView;

    /**
     * Zero means unset, and onLayout then centers the content vertically.
     */
    private int topPadding = 0;
    /**
     * Height kept out of the vertical centering; when nonzero it wins over topPadding. Unlike
     * setPaddingTop, setting it does not request a new layout.
     */
    private int blankPadding = 0;

    public EmptyStateView(@NonNull Context context) {
        this(context, R.drawable.update, "还木有通知");
    }

    public EmptyStateView(@NonNull Context context, int imageResource, String message) {
        super(context);

        // Being clickable, it consumes touches, so views underneath get none while it covers them.
        setClickable(true);
        setBackgroundColor(DisplayUtil.getColorRes(R.color.colorBg));

        iconSize = DisplayUtil.dpToPx(120);
        iconView = new ImageView(context);
        iconView.setImageResource(imageResource);
        addView(iconView);

        messageView = new TextView(context);
        messageView.setText(message);
        messageView.setTextSize(14);
        messageView.setTextColor(0XFFA9A9A9);
        messageView.setGravity(Gravity.CENTER);
        addView(messageView);
    }

    public void setPaddingTop(int padding) {
        this.topPadding = padding;
        requestLayout();
    }

    public void setConfig(StatusConfig config) {
        iconView.setImageResource(config.iconRes);
        messageView.setText(config.message);
        setPaddingTop(config.paddingTop);
    }

    public void setBlankPadding(int blankPadding) {
        this.blankPadding = blankPadding;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        final int parentHeight = MeasureSpec.getSize(heightMeasureSpec);

        DisplayUtil.measureExactly(iconView, iconSize, iconSize);
        // A zero height spec is UNSPECIFIED, so the message takes its natural text height; only
        // its width is capped at the parent width.
        messageView.measure(MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.AT_MOST),
                0);

        // A parent height of 0, as under an unspecified spec, makes the view wrap the icon plus
        // the message.
        int height = parentHeight != 0 ? parentHeight : iconView.getMeasuredHeight() + messageView.getMeasuredHeight();
        if (customView != null){
            int widthParam = customView.getLayoutParams().width;
            int heightParam = customView.getLayoutParams().height;
            DisplayUtil.measureExactly(customView, widthParam, heightParam);
        }

        setMeasuredDimension(parentWidth, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int contentHeight = iconView.getMeasuredHeight() + messageView.getMeasuredHeight();

        int iconTop = 0;
        // Example: a height of 1000, blankPadding 200 and content 160 give iconTop
        // (1000-200-160)/2 = 320. This centers the content in the area above the reserved strip.
        if (blankPadding != 0){
            iconTop = (getMeasuredHeight() - blankPadding - contentHeight) / 2;

        } else if (topPadding == 0){
            iconTop = (getMeasuredHeight() - contentHeight) / 2;
        } else {
            iconTop = topPadding;
        }

        int iconLeft = (getMeasuredWidth() - iconView.getMeasuredWidth()) / 2;

        DisplayUtil.layoutAt(iconView, iconLeft, iconTop);

        // iconTop then works as a running y cursor, so the message starts right under the icon.
        iconTop = iconTop + iconView.getMeasuredHeight();
        int messageLeft = (getMeasuredWidth() - messageView.getMeasuredWidth()) / 2;
        DisplayUtil.layoutAt(messageView, messageLeft, iconTop);

        if (customView != null){
            iconTop += messageView.getMeasuredHeight() + DisplayUtil.dipToPx(16);
            int customViewLeft = (getMeasuredWidth() - customView.getMeasuredWidth()) / 2;
            DisplayUtil.layoutAt(customView, customViewLeft, iconTop);
        }
    }


}
