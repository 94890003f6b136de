package cn.fenbedex.talkmoment.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenbedex.talkmoment.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaRecycleView;

import unnamed.DisplayUtil;

/**
 * A titled horizontal list: an optional title view on top and a horizontal WaRecycleView whose
 * rows the subclass makes in getItemView(). T is the model the whole row is built from.
 */
public abstract class WaHorizonalRecycleView<M, T> extends FrameLayout {

    public WaRecycleView mRecycleView;

    protected View mTitleView;

    public WaHorizonalRecycleView(Context context) {
        super(context);
        mRecycleView = new WaRecycleView<M>(context) {
            @Override
            protected WaBaseRecycleItem<M> getItemView(ViewGroup parent, int viewType) {
                return WaHorizonalRecycleView.this.getItemView();
            }
        };
        mRecycleView.setOrientation(RecyclerView.HORIZONTAL);
        addView(mRecycleView);
    }

    public abstract WaBaseRecycleItem getItemView();

    public WaRecycleView getRecycleView() {
        return mRecycleView;
    }

    public View getTitleView() {
        return mTitleView;
    }

    public void setTitleView(View titleView) {
        if (mTitleView != null) {
            removeView(mTitleView);
        }
        mTitleView = titleView;
        addView(titleView);
    }

    protected void onModelChanged(T model) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        if (mTitleView != null) {
            mTitleView.measure(widthMeasureSpec, MeasureSpec.UNSPECIFIED);
            height += mTitleView.getMeasuredHeight();
        }
        mRecycleView.measure(widthMeasureSpec, MeasureSpec.UNSPECIFIED);
        height += mRecycleView.getMeasuredHeight();
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int y = 0;
        if (mTitleView != null) {
            DisplayUtil.layoutAt(mTitleView, 0, 0);
            y = mTitleView.getMeasuredHeight();
        }
        DisplayUtil.layoutAt(mRecycleView, 0, y);
    }

    /**
     * A row title with a "see more" text at the right.
     */
    public static class TitleView extends LinearLayout {

        private final TextView titleText;

        private final TextView seeMoreText;

        public TitleView(Context context) {
            super(context);
            setGravity(Gravity.CENTER_VERTICAL);
            int margin = DisplayUtil.dpToPx(12);
            setPadding(margin, margin, margin, margin / 2);

            titleText = new TextView(context);
            titleText.getPaint().setFakeBoldText(true);
            addView(titleText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

            seeMoreText = new TextView(context);
            seeMoreText.setTextSize(12);
            seeMoreText.setTextColor(0xff808080);
            addView(seeMoreText);
        }

        public void setTitle(int color, int textSize, String title) {
            titleText.setTextColor(color);
            titleText.setTextSize(textSize);
            titleText.setText(title);
        }

        public void setSeeMoreTxt(String text) {
            seeMoreText.setText(text);
        }

        public void update() {
            requestLayout();
        }
    }
}
