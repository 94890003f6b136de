/*
 * Shows a chat item as a WebLinkCard inset from both sides, with its text set from the title of
 * the item's AudioData.
 */
package cn.fenbedex.talkmoment.group.combination;

import android.content.Context;
import android.view.View;

import cn.fenbedex.talkmoment.chat.DataHolder;
import cn.fenbedex.talkmoment.chat.data.AudioData;
import cn.fenbedex.talkmoment.chat.list.ChatItemModel;

import unnamed.DisplayUtil;

/**
 * 卡片布局
 */

public class WaGroupStreamCombinationNewsCard extends WaGroupStreamCombinationBasicCard {

    private WebLinkCard mContentView;

    public WaGroupStreamCombinationNewsCard(Context context) {
        super(context);

        setBackgroundColor(0xffffffff);
        mContentView = new WebLinkCard(context);
        addView(mContentView);
    }

    @Override
    protected void onModelChanged(ChatItemModel model) {
        mModel = model;
        mContentView.setModel(mModel);
    }

    @Override
    public View getContent() {
        return mContentView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int schoolWidth = MeasureSpec.getSize(widthMeasureSpec);
        // The width is the full width minus 16 dp; with the 8 dp left offset, this leaves 8 dp on
        // each side. For example, 1080 px at 3x density gives 1032 px starting at x = 24.
        DisplayUtil.measureExactly(mContentView, schoolWidth - DisplayUtil.dpToPx(16), 0);
        setMeasuredDimension(schoolWidth, 0 + mContentView.getMeasuredHeight() + mGap);
    }

    @Override
    protected void onLayout(boolean isChanged, int l, int t, int r, int b) {
        DisplayUtil.layoutAt(mContentView, DisplayUtil.dpToPx(8), 0);
    }

    @Override
    public void setModel(ChatItemModel model) {
        super.setModel(model);

        // Assumes the data is a DataHolder that wraps AudioData; a null title leaves the card's
        // text unchanged.
        String title = ((AudioData)((DataHolder)model.getData()).getDataModel()).title;
        if (title == null) {
            return;
        } else {
            mContentView.setText(title);
        }
    }

    @Override
    public void release() {
        super.release();
        // The link card's cover is refreshed after the avatar is cleared.
        mContentView.refreshCover();
    }
}
