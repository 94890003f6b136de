package cn.fenbedex.talkmoment.card_feature.recommend;

import java.util.ArrayList;

import cn.fenbedex.talkmoment.chat.DataHolder;
import unnamed.JsonUtils;

/**
 * Texts for sharing a card: the summary or text of each content item, in order, then a generic
 * line, so the first entry is always usable.
 */
public class CardShareHelper {

    private static CardShareHelper instance;

    public static synchronized CardShareHelper getInstance() {
        if (instance == null) {
            instance = new CardShareHelper();
        }
        return instance;
    }

    public ArrayList<String> getShareTexts(CardFeed card) {
        ArrayList<String> texts = new ArrayList<>();
        if (card != null && card.content != null && card.content.items != null) {
            for (DataHolder item : card.content.items) {
                String text = item.getSummary();
                if (JsonUtils.isEmpty(text) && "text".equals(item.getType())) {
                    text = JsonUtils.parseObject(item.getData()).optString("text");
                }
                if (!JsonUtils.isEmpty(text)) {
                    texts.add(text);
                }
            }
        }
        texts.add("分享一条圈子内容");
        return texts;
    }
}
