package cn.fenbedex.talkmoment.home;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.talkmoment.R;

import unnamed.DisplayUtil;

/**
 * 50dp menu row: the name on the left, an optional add-on view (e.g. a count) and an arrow on the
 * right. It keeps its own height whatever height the parent asks for.
 */
public class MenuItemView extends ViewGroup {

    private final TextView nameView;

    private final ImageView arrowView;

    private View addOn;

    private final int rowHeight = DisplayUtil.dpToPx(50);

    private final int margin = DisplayUtil.dpToPx(16);

    public MenuItemView(Context context, String name) {
        super(context);
        setBackgroundColor(Color.WHITE);

        nameView = new TextView(context);
        nameView.setTextSize(15);
        nameView.setTextColor(0xff424242);
        nameView.setText(name);
        addView(nameView);

        arrowView = new ImageView(context);
        arrowView.setImageResource(R.drawable.qz_arrow);
        addView(arrowView);
    }

    public void setName(String name) {
        nameView.setText(name);
    }

    public void setAddOn(View view) {
        if (addOn != null) {
            removeView(addOn);
        }
        addOn = view;
        addView(view);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        nameView.measure(0, 0);
        DisplayUtil.measureSquare(arrowView, DisplayUtil.dpToPx(12));
        if (addOn != null) {
            addOn.measure(0, 0);
        }
        setMeasuredDimension(width, rowHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        DisplayUtil.layoutAt(nameView, margin, (rowHeight - nameView.getMeasuredHeight()) / 2);
        int x = getMeasuredWidth() - margin - arrowView.getMeasuredWidth();
        DisplayUtil.layoutAt(arrowView, x, (rowHeight - arrowView.getMeasuredHeight()) / 2);
        if (addOn != null) {
            x -= addOn.getMeasuredWidth() + DisplayUtil.dpToPx(6);
            DisplayUtil.layoutAt(addOn, x, (rowHeight - addOn.getMeasuredHeight()) / 2);
        }
    }
}
