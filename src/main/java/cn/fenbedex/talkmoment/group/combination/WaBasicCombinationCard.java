package cn.fenbedex.talkmoment.group.combination;

import android.content.Context;
import android.view.View;

import cn.fenbedex.talkmoment.chat.list.ChatItemModel;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaBaseRecycleItem;

/**
 * Base of the body pieces of a post card; each shows one content item (a ChatItemModel).
 */
public abstract class WaBasicCombinationCard extends WaBaseRecycleItem<ChatItemModel> implements View.OnClickListener {

    public WaBasicCombinationCard(Context context) {
        super(context);
    }

    @Override
    protected void onModelChanged(ChatItemModel model) {
    }

    @Override
    public void onClick(View v) {
    }
}
