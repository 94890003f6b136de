package cn.fenbedex.talkmoment.home;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import unnamed.DisplayUtil;

/**
 * 50dp menu row with its name on the left and a switch on the right. setChecked goes through the
 * switch, so the change listener hears it too.
 */
public class SwitchItemView extends ViewGroup {

    private final TextView nameView;

    private final Switch switchView;

    private final int rowHeight = DisplayUtil.dpToPx(50);

    private final int margin = DisplayUtil.dpToPx(16);

    public SwitchItemView(Context context, String name) {
        super(context);
        setBackgroundColor(Color.WHITE);

        nameView = new TextView(context);
        nameView.setTextSize(15);
        nameView.setTextColor(0xff424242);
        nameView.setText(name);
        addView(nameView);

        switchView = new Switch(context);
        addView(switchView);
    }

    public Switch getSwitch() {
        return switchView;
    }

    public void setChecked(boolean checked) {
        switchView.setChecked(checked);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        switchView.setOnCheckedChangeListener(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        nameView.measure(0, 0);
        switchView.measure(0, 0);
        setMeasuredDimension(width, rowHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        DisplayUtil.layoutAt(nameView, margin, (rowHeight - nameView.getMeasuredHeight()) / 2);
        DisplayUtil.layoutAt(switchView, getMeasuredWidth() - margin - switchView.getMeasuredWidth(),
                (rowHeight - switchView.getMeasuredHeight()) / 2);
    }
}
