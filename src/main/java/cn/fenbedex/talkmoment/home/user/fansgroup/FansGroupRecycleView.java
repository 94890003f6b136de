/*
 * Lists FansGroupModel rows and builds each one as a WaSelfFansGroupViewItem from itemContext
 * rather than from the list's own context. Every view type gets the same item class.
 */
package cn.fenbedex.talkmoment.home.user.fansgroup;

import android.content.Context;
import android.view.ViewGroup;

import cn.fenbedex.talkmoment.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaRecycleView;

class FansGroupRecycleView extends WaRecycleView<FansGroupModel> {
    final FansGroupListLayout owner;
    final Context itemContext;

    FansGroupRecycleView(FansGroupListLayout owner, Context context, Context itemContext) {
        super(context);
        this.owner = owner;
        this.itemContext = itemContext;
    }

    @Override
    protected WaBaseRecycleItem<FansGroupModel> getItemView(ViewGroup parent, int viewType) {
        return new WaSelfFansGroupViewItem(itemContext, true);
    }

}
