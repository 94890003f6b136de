/*
 * Abstract horizontal strip that shows one classified list of groups under a title. The
 * constructor adds 12dp spacer views as header and footer of the inner recycler. setModel feeds a
 * GroupClassify through onModelChanged, which wraps each FansGroupModel, appends the wrappers to
 * the adapter and installs a new TitleView. Measurement stacks the title over a recycler fixed at
 * 150dp tall.
 */
package cn.fenbedex.talkmoment.home.user.fansgroup;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

import cn.fenbedex.corelib.core.Logger;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaRecycleView;
import cn.fenbedex.talkmoment.widget.WaHorizonalRecycleView;

import java.util.ArrayList;

import unnamed.DisplayUtil;

/**
 * 定义兴趣部落的横向滑动的结构
 */
public abstract class WaMyGroupsHorizantalRecyclerView<M, T> extends WaHorizonalRecycleView<M, T> {

    public WaMyGroupsHorizantalRecyclerView(@NonNull Context context) {
        super(context);

        // The same 12dp square spacer is used at both ends, leaving 12dp before the first item and
        // after the last.
        int padding = DisplayUtil.dipToPx(12);
        {
            View leftPaddingView = new View(getContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(padding, padding);
            leftPaddingView.setLayoutParams(params);

            mRecycleView.setHeaderView(leftPaddingView);
        }

        {
            View rightPaddingView = new View(getContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(padding, padding);
            rightPaddingView.setLayoutParams(params);

            mRecycleView.setFooterView(rightPaddingView);
        }
    }

    @Override
    public WaRecycleView getRecycleView() {
        return mRecycleView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        if (mTitleView != null) {
            // UNSPECIFIED used as a height spec carries size 0, so the title takes its natural
            // height.
            mTitleView.measure(widthMeasureSpec, MeasureSpec.UNSPECIFIED);
        }

        // The recycler is always 150dp tall and as wide as this view, so the total height is title
        // height plus 150dp.
        DisplayUtil.measureExactly(mRecycleView, widthSize, DisplayUtil.dipToPx(150));

        int height = 0;
        height += mTitleView == null ? 0 : mTitleView.getMeasuredHeight();
        height += mRecycleView.getMeasuredHeight();

        this.setMeasuredDimension(widthSize, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (mTitleView != null) {
            DisplayUtil.layoutAt(mTitleView, 0, 0);
        }

        DisplayUtil.layoutAt(mRecycleView, 0, mTitleView == null ? 0 : mTitleView.getBottom());
    }

    public void setModel(WaFansGroupPage.GroupClassify classify) {
        // Unchecked cast: onModelChanged casts the value back to GroupClassify, so any other T
        // passed there fails with a ClassCastException.
        this.onModelChanged((T) classify);
    }

    @Override
    protected void onModelChanged(T model) {
        WaFansGroupPage.GroupClassify classify = (WaFansGroupPage.GroupClassify) model;
        ArrayList<FansGroupModel> list = classify.groups;
        ArrayList<WaFansGroupPage.ClassifiedGroupItem.ClassifiedGroupModel> items = new ArrayList<>();

        for (int i = 0; i < list.size(); i ++) {
            FansGroupModel groupModel = list.get(i);
            WaFansGroupPage.ClassifiedGroupItem.ClassifiedGroupModel item = new WaFansGroupPage.ClassifiedGroupItem.ClassifiedGroupModel();
            item.group = groupModel;

            // The first item is flagged isLeft and the last isRight; a one-item list gets both
            // flags on the same item.
            if (i == 0) {
                item.isLeft = true;
            }

            if (i == list.size() - 1) {
                item.isRight = true;
                Logger.log("xyz: isRight");
            }

            items.add(item);
        }

        // Items are appended; nothing here clears what the adapter already held.
        this.mRecycleView.getAdapter().addAll(items);

        Logger.log("xyz:" + model);

        // A fresh TitleView with grey 14-size text and a see-more label is built on every model
        // change.
        WaHorizonalRecycleView.TitleView titleView = new WaHorizonalRecycleView.TitleView(getContext());
        titleView.setTitle(0xff424242, 14, classify.title);
        titleView.setSeeMoreTxt("查看更多");
        this.setTitleView(titleView);
    }
}
