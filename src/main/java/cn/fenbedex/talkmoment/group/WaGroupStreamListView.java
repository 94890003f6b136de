package cn.fenbedex.talkmoment.group;

import android.content.Context;
import android.view.ViewGroup;

import cn.fenbedex.talkmoment.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaRecycleView;

/**
 * The list of post cards; every card reports to the list's CardActionListener.
 */
public class WaGroupStreamListView extends WaRecycleView<CardBinding> {
    private final CardActionListener mListBridge;

    public WaGroupStreamListView(Context context, CardActionListener listBridge) {
        super(context);
        mListBridge = listBridge;
    }

    @Override
    protected WaBaseRecycleItem<CardBinding> getItemView(ViewGroup parent, int viewType) {
        WaGroupStreamCombinationCard card = new WaGroupStreamCombinationCard(getContext());
        card.setStreamListBridge(mListBridge);
        return card;
    }

    public int getRecycleViewScrollY() {
        return computeVerticalScrollOffset();
    }

    /**
     * Frees the images and players of the cards on screen.
     */
    public void releaseGlideRecycleInterface() {
        release();
    }
}
