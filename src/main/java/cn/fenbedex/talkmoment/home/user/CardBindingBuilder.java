package cn.fenbedex.talkmoment.home.user;

import java.util.ArrayList;

import cn.fenbedex.talkmoment.card_feature.recommend.CardFeed;
import cn.fenbedex.talkmoment.group.CardBinding;

/**
 * Turns loaded posts into list rows.
 */
public class CardBindingBuilder {

    /**
     * One row for each of the first size posts; the row index is the post's place in the page.
     */
    public static ArrayList<CardBinding> build(ArrayList result, int size, int type) {
        ArrayList<CardBinding> bindings = new ArrayList<>();
        for (int i = 0; i < size && i < result.size(); i++) {
            Object item = result.get(i);
            if (!(item instanceof CardFeed)) {
                continue;
            }
            CardBinding binding = new CardBinding();
            binding.feed = (CardFeed) item;
            binding.index = i;
            bindings.add(binding);
        }
        return bindings;
    }
}
