package cn.fenbedex.talkmoment.chat.list;

import android.content.Context;
import android.view.ViewGroup;

import java.util.Arrays;
import java.util.List;

import cn.fenbedex.talkmoment.chat.DataHolder;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaRecycleView;

/**
 * The message list of a chat room: each ChatItemModel is shown by the card of its item type.
 */
public class WaChatListView extends WaRecycleView<ChatItemModel> {

    /** The card kinds, in view-type order. */
    public static final List<String> CARD_TYPES = Arrays.asList("action", "audio", "news", "image",
            "multi_image", "new_line", "topic_change", "commend_group");

    private WaChatBasicCard.ListBridge mListBridge;

    public WaChatListView(Context context) {
        super(context);
    }

    public void setListBridge(WaChatBasicCard.ListBridge bridge) {
        mListBridge = bridge;
    }

    /**
     * The card kind of a model: its item type, with post items mapped onto the chat cards (text is a
     * plain line, a link is a news card). Null when no card shows it.
     */
    public static String cardTypeOf(ChatItemModel model) {
        Object holder = model.getDataObject();
        String type = holder instanceof DataHolder ? ((DataHolder) holder).getType() : null;
        if ("text".equals(type)) {
            return "new_line";
        }
        if ("web_url".equals(type)) {
            return "news";
        }
        return CARD_TYPES.contains(type) ? type : null;
    }

    public void addMessage(ChatItemModel model) {
        if (cardTypeOf(model) != null) {
            mAdapter.add(model);
        }
    }

    @Override
    protected int getViewType(int position) {
        return CARD_TYPES.indexOf(cardTypeOf(mAdapter.get(position)));
    }

    @Override
    protected WaBaseRecycleItem<ChatItemModel> getItemView(ViewGroup parent, int viewType) {
        return new CardItem(getContext(), createCard(getContext(), CARD_TYPES.get(viewType)));
    }

    static WaChatBasicCard createCard(Context context, String type) {
        switch (type) {
            case "action":
                return new WaActionCard(context);
            case "audio":
                return new WaAudioCard(context);
            case "news":
                return new WaNewsCard(context);
            case "image":
                return new WaImagesCard(context);
            case "multi_image":
                return new WaMultiImageCard(context);
            case "topic_change":
                return new WaChatListChangeTopicView(context);
            case "commend_group":
                return new WaChatListRecommendGroupView(context);
            default:
                return new WaNewLineCard(context);
        }
    }

    /**
     * A list row holding one card.
     */
    class CardItem extends WaBaseRecycleItem<ChatItemModel> {
        final WaChatBasicCard card;

        CardItem(Context context, WaChatBasicCard card) {
            super(context);
            this.card = card;
            if (mListBridge != null) {
                card.setListBridge(mListBridge);
            }
            addView(card);
        }

        @Override
        protected void onModelChanged(ChatItemModel model) {
            card.setModel(model);
        }

        @Override
        public void release() {
            card.release();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            card.measure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), card.getMeasuredHeight());
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            card.layout(0, 0, card.getMeasuredWidth(), card.getMeasuredHeight());
        }
    }
}
