package cn.fenbedex.talkmoment.group;

import cn.fenbedex.talkmoment.card_feature.recommend.CardFeed;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupModel;

/**
 * One row of a post list: the post, its position, the group the list shows, and the card view
 * currently bound to it.
 */
public class CardBinding {
    public CardFeed feed;
    public int index;
    public FansGroupModel fansGroup;
    /** Set when the row's comments changed and the card must show them again. */
    public boolean highlighted;
    private WaGroupStreamBasicCard cardView;

    public WaGroupStreamBasicCard getCardView() {
        return cardView;
    }

    void setCardView(WaGroupStreamBasicCard cardView) {
        this.cardView = cardView;
    }
}
