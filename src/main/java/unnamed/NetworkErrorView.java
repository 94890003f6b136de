/*
 * A full-size clickable error screen with a network-broken icon, a gray message and a fixed-size
 * outlined retry button, stacked and centered. setOnRetry hands the click listener to the button.
 * onMeasure takes the parent's size, measures the icon and button at fixed dp sizes, and measures
 * the message at its natural size. onLayout centers the whole stack vertically and centers each
 * child horizontally through getCenteredLeft. A 16dp gap separates only the message from the
 * button.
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

public class NetworkErrorView extends FrameLayout{

    private final int iconSize;
    private ImageView iconView;
    /**
     * Gap between the message and the retry button; it is also counted in the content height used
     * for centering.
     */
    private final int spacing;
    private final int buttonWidth;
    private final int buttonHeight;
    private TextView messageView;

    private TextView retryButton;

    public NetworkErrorView(@NonNull Context context) {
        super(context);

        setBackgroundColor(DisplayUtil.getColorRes(R.color.colorBg));
        setClickable(true);

        spacing = DisplayUtil.dpToPx(16);
        buttonWidth = DisplayUtil.dpToPx(120);
        buttonHeight = DisplayUtil.dpToPx(40);
        iconSize = DisplayUtil.dpToPx(120);
        iconView = new ImageView(context);
        iconView.setImageResource(R.drawable.default_internet_broken);
        addView(iconView);

        messageView = new TextView(context);
        messageView.setText("网络不给力呀");
        messageView.setTextSize(14);
        messageView.setTextColor(0XFFA9A9A9);
        addView(messageView);

        retryButton = new TextView(context);
        retryButton.setText("重新加载");
        retryButton.setGravity(Gravity.CENTER);
        retryButton.setBackgroundResource(R.drawable.button_outline_background);
        retryButton.setTextSize(14);
        retryButton.setTextColor(0XFF3C424D);
        addView(retryButton);
    }

    public void setOnRetry(OnClickListener listener){
        retryButton.setOnClickListener(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        final int parentHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Always takes the parent's spec sizes, before measuring the children.
        setMeasuredDimension(parentWidth, parentHeight);

        DisplayUtil.measureExactly(iconView, iconSize, iconSize);
        // Both specs are 0, which is UNSPECIFIED, so the message measures to its unwrapped text
        // size.
        messageView.measure(0, 0);
        DisplayUtil.measureExactly(retryButton, buttonWidth, buttonHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Example: icon 360, spacing 48, message 50 and button 120 px total 578. In a 1000px view
        // that puts the icon top at (1000-578)/2 = 211.
        int contentHeight = iconView.getMeasuredHeight() + spacing
                + messageView.getMeasuredHeight() + retryButton.getMeasuredHeight();

        int iconTop = (getMeasuredHeight() - contentHeight) / 2;

        DisplayUtil.layoutAt(iconView, getCenteredLeft(iconView), iconTop);

        iconTop += iconView.getMeasuredHeight();
        DisplayUtil.layoutAt(messageView, getCenteredLeft(messageView), iconTop);

        iconTop += spacing + messageView.getMeasuredHeight();
        DisplayUtil.layoutAt(retryButton, getCenteredLeft(retryButton), iconTop);
    }

    /**
     * Uses measured widths, so it gives meaningful values only after onMeasure has run, as it has
     * in onLayout.
     */
    public int getCenteredLeft(View child){
        return (getMeasuredWidth() - child.getMeasuredWidth()) / 2;
    }
}
