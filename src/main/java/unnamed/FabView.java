package unnamed;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.ImageView;

/**
 * Round floating action button: a normal and a pressed icon over a circle whose colour follows
 * setBgColorFilter.
 */
public class FabView extends ImageView {

    private int iconSize;

    private final GradientDrawable circle;

    public FabView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(0xffffffff);
        setBackground(circle);
        iconSize = DisplayUtil.dpToPx(56);
    }

    public void setIconSize(int px) {
        iconSize = px;
        requestLayout();
    }

    public void setIcons(int normalRes, int pressedRes) {
        StateListDrawable icons = new StateListDrawable();
        icons.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(pressedRes));
        icons.addState(new int[]{}, getResources().getDrawable(normalRes));
        setImageDrawable(icons);
    }

    public void setBgColorFilter(int color) {
        circle.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(iconSize, iconSize);
    }
}
