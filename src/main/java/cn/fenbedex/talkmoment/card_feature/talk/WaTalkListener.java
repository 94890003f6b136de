package cn.fenbedex.talkmoment.card_feature.talk;

/**
 * The source of the talk list: attach hands it the list to fill.
 */
public interface WaTalkListener {

    void attach(WaTalkListCallback callback);
}
