package cn.fenbedex.talkmoment.group;

import android.content.Context;

import cn.fenbedex.talkmoment.framework.yang.recycleview.WaBaseRecycleItem;

/**
 * A row of a post list: binds a CardBinding and reports actions to the list's CardActionListener.
 */
public abstract class WaGroupStreamBasicCard extends WaBaseRecycleItem<CardBinding> {
    protected CardActionListener mListBridge;

    public WaGroupStreamBasicCard(Context context) {
        super(context);
    }

    public void setStreamListBridge(CardActionListener listBridge) {
        mListBridge = listBridge;
    }

    @Override
    public void setModel(CardBinding model) {
        model.setCardView(this);
        super.setModel(model);
    }
}
