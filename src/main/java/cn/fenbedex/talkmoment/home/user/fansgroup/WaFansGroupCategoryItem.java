package cn.fenbedex.talkmoment.home.user.fansgroup;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.fenbedex.talkmoment.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaRecycleView;

import unnamed.DisplayUtil;

/**
 * One category chip: its name (the category's top post line below it); a tap reports the
 * category to the item listener.
 */
public class WaFansGroupCategoryItem extends WaBaseRecycleItem<WaFansGroupPage.CategoryInfo> {

    private final TextView nameView;

    private final TextView descView;

    public WaFansGroupCategoryItem(Context context) {
        super(context);
        DisplayUtil.setRoundRadiusBackground(this, 0xfff1f3f5, DisplayUtil.dpToPx(6));

        nameView = new TextView(context);
        nameView.setTextSize(15);
        nameView.setTextColor(0xff424242);
        nameView.setGravity(Gravity.CENTER);
        addView(nameView);

        descView = new TextView(context);
        descView.setTextSize(11);
        descView.setTextColor(0xff808080);
        descView.setSingleLine();
        descView.setGravity(Gravity.CENTER);
        addView(descView);
    }

    public void setOnItemClickListener(final WaRecycleView.OnItemClickListener listener) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(mModel, v);
            }
        });
    }

    @Override
    protected void onModelChanged(WaFansGroupPage.CategoryInfo model) {
        nameView.setText(model.categoryId);
        descView.setText(model.categoryName);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = DisplayUtil.dpToPx(96);
        DisplayUtil.measureExactly(nameView, width, DisplayUtil.dpToPx(28));
        DisplayUtil.measureExactly(descView, width, DisplayUtil.dpToPx(20));
        setMeasuredDimension(width + DisplayUtil.dpToPx(8), DisplayUtil.dpToPx(60));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        DisplayUtil.layoutAt(nameView, 0, DisplayUtil.dpToPx(6));
        DisplayUtil.layoutAt(descView, 0, nameView.getBottom());
    }
}
