package cn.fenbedex.talkmoment.topic.rank;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import unnamed.DisplayUtil;

/**
 * An icon followed by a short label, at the fixed size given by setDimensions whatever the parent
 * asks.
 */
public class IconLabelView extends ViewGroup {
    private final ImageView iconView;
    private final TextView labelView;
    private int viewWidth;
    private int viewHeight;
    private int iconSize;
    private int gap;
    private int iconLeftPadding;

    public IconLabelView(Context context, int iconRes, String text) {
        super(context);
        iconView = new ImageView(context);
        iconView.setImageResource(iconRes);
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(iconView);
        labelView = new TextView(context);
        labelView.setTextSize(12);
        labelView.setTextColor(0xFF424242);
        labelView.setSingleLine();
        labelView.setText(text);
        addView(labelView);
    }

    public void setIconLeftPadding(int padding) {
        iconLeftPadding = padding;
        requestLayout();
    }

    /** Width and height of the view, the icon's side and the gap between icon and label. */
    public void setDimensions(int width, int height, int iconSize, int gap) {
        this.viewWidth = width;
        this.viewHeight = height;
        this.iconSize = iconSize;
        this.gap = gap;
        requestLayout();
    }

    public void setText(String text) {
        labelView.setText(text);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        DisplayUtil.measureExactly(iconView, iconSize, iconSize);
        labelView.measure(0, 0);
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        DisplayUtil.layoutAt(iconView, iconLeftPadding, (getMeasuredHeight() - iconSize) / 2);
        DisplayUtil.layoutAt(labelView, iconLeftPadding + iconSize + gap, (getMeasuredHeight() - labelView.getMeasuredHeight()) / 2);
    }
}
