package cn.fenbedex.talkmoment.card_feature.talk;

import android.content.Context;
import android.widget.LinearLayout;

import java.util.ArrayList;

import unnamed.HeaderRow;

/**
 * The head of the talk list: a row of notification cards, then the heading of the talks.
 */
public class WaTalkListHeaderView extends LinearLayout {

    /** The notification card types: new members, group posts, comments, likes, friends. */
    static final int[] CARD_TYPES = {6, 7, 9, 8, 10};

    private final ArrayList<TalkCardView> mCards = new ArrayList<>();
    private final HeaderRow mHeaderRow;

    public WaTalkListHeaderView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(0xffffffff);

        LinearLayout cardRow = new LinearLayout(context);
        cardRow.setOrientation(HORIZONTAL);
        for (int type : CARD_TYPES) {
            TalkCardView card = new TalkCardView(context, WaTalkManager.getInstance().getCardModel(type));
            mCards.add(card);
            cardRow.addView(card, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(cardRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mHeaderRow = new HeaderRow(context, "聊天");
        mHeaderRow.setVisibility(GONE);
        addView(mHeaderRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public ArrayList<WaTalkModel> getTalkModels() {
        ArrayList<WaTalkModel> models = new ArrayList<>();
        for (TalkCardView card : mCards) {
            models.add(card.getModel());
        }
        return models;
    }

    /**
     * Shows the talks' heading when there are talks; the cards show their counts again.
     */
    public void setTalkListTitleVisible(boolean visible) {
        mHeaderRow.setVisibility(visible ? VISIBLE : GONE);
        for (TalkCardView card : mCards) {
            card.updateNum();
        }
    }
}
