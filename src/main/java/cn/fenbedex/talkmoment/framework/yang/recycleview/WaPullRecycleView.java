package cn.fenbedex.talkmoment.framework.yang.recycleview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

/**
 * Pull-to-refresh frame around one list.
 */
public class WaPullRecycleView extends SwipeRefreshLayout {

    public WaPullRecycleView(Context context, RecyclerView list) {
        super(context);
        addView(list);
    }
}
