package cn.fenbedex.talkmoment.group.combination;

import cn.fenbedex.talkmoment.card_feature.recommend.CardFeed;
import cn.fenbedex.talkmoment.chat.ChatMessage;
import cn.fenbedex.talkmoment.chat.list.WaUserInfoModel;
import cn.fenbedex.talkmoment.group.CardBinding;

/**
 * A comment row under a post, handed to the list with action 15: the post, the comment, its
 * writer, the row binding and the row's top on screen.
 */
public class CombinationItem {
    public CardFeed card;
    public ChatMessage comment;
    public WaUserInfoModel user;
    public CardBinding binding;
    public long referMsgId;
    public long messageId;
    public int top;
}
