/*
 * Supplies the horizontal joined-groups row, whose getItemView builds each cell as a
 * MyJoinedGroupItem bound to the owning WaFansGroupPage instance.
 */
package cn.fenbedex.talkmoment.home.user.fansgroup;

import android.content.Context;

import cn.fenbedex.talkmoment.framework.yang.recycleview.WaBaseRecycleItem;

class MyJoinedGroupsView extends WaMyGroupsHorizantalRecyclerView {

    final WaFansGroupPage page;

    MyJoinedGroupsView(WaFansGroupPage page, Context context) {
        super(context);
        this.page = page;
    }

    @Override
    public WaBaseRecycleItem getItemView() {
        return page.new MyJoinedGroupItem(getContext());
    }
}
