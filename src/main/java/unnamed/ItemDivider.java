/*
 * A RecyclerView decoration that reserves a 0.5dp strip above every item and paints it as a
 * divider. The strip is white across the left indent and gray from there to the right padding
 * edge. getItemOffsets creates the gap for every item. onDraw fills it for each attached child
 * except the first, and except the last when the parent is a WaRecycleView reporting a footer.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.fenbedex.talkmoment.framework.yang.recycleview.WaRecycleView;

/**
 * 分割块（用于区分不同条目）
 */

public class ItemDivider extends RecyclerView.ItemDecoration{

    private final Paint whitePaint;
    private final Paint grayPaint;
    private final int dividerHeight;
    /**
     * Width of the white left segment: 16dp by default, or 0 when indentation is disabled, so the
     * gray line then spans the full width.
     */
    private int indentWidth;

    public ItemDivider(Context context){
        whitePaint = new Paint();
        whitePaint.setColor(Color.WHITE);
        grayPaint = new Paint();
        grayPaint.setColor(0XFFE5E5E5);

        dividerHeight = DisplayUtil.floatDpToPx(0.5f);
        indentWidth = DisplayUtil.dpToPx(16);
    }

    public void setIndentEnabled(boolean enabled){
        if (enabled){
            indentWidth = DisplayUtil.dpToPx(16);
        } else {
            indentWidth = 0;
        }
    }

    public void setDividerColor(int color){
        grayPaint.setColor(color);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int right = parent.getWidth()-parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i<childCount; i++){
            // Index 0 is the first attached child, not necessarily adapter item 0, so the top
            // visible row never gets a line while scrolled.
            if (i == 0){ //第一个子项上方不绘制
                continue;
            }
            if (parent instanceof WaRecycleView && ((WaRecycleView) parent).hasFooterView()){
                if (i == childCount-1){ //Footer view
                    continue;
                }
            }
            View child = parent.getChildAt(i);
            float bottom = child.getBottom();
            float top = child.getTop();

            int left = parent.getPaddingLeft();
            // Both rectangles run from top-dividerHeight to top, inside the gap reserved by
            // getItemOffsets.
            c.drawRect(left, top-dividerHeight, left+indentWidth, top, whitePaint);
            c.drawRect(left + indentWidth, top-dividerHeight, right, top, grayPaint);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Every item gets this top offset, including the first, even though onDraw paints nothing
        // there.
        outRect.top = dividerHeight;
    }
}
