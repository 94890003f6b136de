package cn.fenbedex.talkmoment.card_feature.talk.group_notification.data;

import unnamed.FeedItem;

/**
 * A notification entry of the message centre: a feed item that also gives its list summary.
 */
public interface WaFeedItem extends FeedItem {

    String getListItemSummary();
}
