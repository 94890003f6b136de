package cn.fenbedex.talkmoment.card_feature.talk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import unnamed.DisplayUtil;

/**
 * A one-pixel line under each talk row, starting after the avatar.
 */
public class WaTalkDividerDecoration extends RecyclerView.ItemDecoration {

    private final Paint mPaint = new Paint();
    private final int mInset;

    public WaTalkDividerDecoration(Context context) {
        mPaint.setColor(0xffeeeeee);
        mInset = DisplayUtil.dpToPx(76);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, view instanceof WaTalkItem ? 1 : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof WaTalkItem) {
                c.drawRect(mInset, child.getBottom(), parent.getWidth(), child.getBottom() + 1, mPaint);
            }
        }
    }
}
