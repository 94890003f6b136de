package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;

/**
 * Image button whose icon is drawn at a fixed size (24dp unless set) centred in whatever size the
 * parent gives it; setFilterColor tints the icon.
 */
public class IconButton extends ImageView {

    private int iconSize;

    public IconButton(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        setBackgroundColor(Color.TRANSPARENT);
        iconSize = DisplayUtil.dpToPx(24);
    }

    public void setIconSize(int dp) {
        iconSize = DisplayUtil.dpToPx(dp);
        requestLayout();
    }

    public void setFilterColor(int color) {
        setColorFilter(color);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize(iconSize, widthMeasureSpec);
        int height = resolveSize(iconSize, heightMeasureSpec);
        int horizontal = Math.max(0, (width - iconSize) / 2);
        int vertical = Math.max(0, (height - iconSize) / 2);
        if (getPaddingLeft() != horizontal || getPaddingTop() != vertical) {
            setPadding(horizontal, vertical, horizontal, vertical);
        }
        setMeasuredDimension(width, height);
    }
}
