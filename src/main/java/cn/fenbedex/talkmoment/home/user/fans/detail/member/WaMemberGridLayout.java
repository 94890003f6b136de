/*
 * Builds a five-column recycler grid, used by both panels, that picks each cell type from the
 * model's role. Role 0 is a real member shown with avatar and name, and any other role is an
 * action slot. The listener passed in is handed to every cell it creates.
 */
package cn.fenbedex.talkmoment.home.user.fans.detail.member;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.view.ViewGroup;

import cn.fenbedex.talkmoment.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaRecycleView;

import unnamed.DisplayUtil;

public class WaMemberGridLayout extends WaRecycleView<MemberModel> {
    public static final int TYPE_AUDIT_ACTION = 1;
    private int mPadding;
    private MemberActionListener mListBridge;
    public WaMemberGridLayout(Context context, MemberActionListener bridge) {
        super(context);
        mListBridge = bridge;
        mPadding = DisplayUtil.dpToPx(16);
        setLayoutManager(new GridLayoutManager(context, 5));
        addItemDecoration(new com.lzy.imagepicker.view.b(5, mPadding/ 2,true));
    }

    @Override
    protected WaBaseRecycleItem<MemberModel> getItemView(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new WaMemberItemView(getContext(), mListBridge);
        }
        return new WaActionItemView(getContext(),mListBridge);
    }

    @Override
    protected int getViewType(int position) {
        if (mAdapter.get(position).role == 0) {
            return 0;
        }

        return TYPE_AUDIT_ACTION;
    }
}
