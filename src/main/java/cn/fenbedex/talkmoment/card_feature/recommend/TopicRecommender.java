package cn.fenbedex.talkmoment.card_feature.recommend;

import cn.fenbedex.talkmoment.chat.ChatFragment;
import cn.fenbedex.talkmoment.chat.bar.WaTopicTipModel;
import cn.fenbedex.talkmoment.chat.chatroom.ChatRoomManager;

/**
 * Takes the topic a user picks from the suggestions ("换换口味?") and brings it into the open chat.
 */
public class TopicRecommender {

    private static TopicRecommender instance;
    private WaTopicTipModel currentTopic;

    public static synchronized TopicRecommender getInstance() {
        if (instance == null) {
            instance = new TopicRecommender();
        }
        return instance;
    }

    /**
     * The picked topic becomes the current one and is said in the open chat.
     */
    public void onTopicSelected(WaTopicTipModel tip) {
        if (tip == null) {
            return;
        }
        currentTopic = tip;
        if (ChatRoomManager.getInstance().getCurrentPage() instanceof ChatFragment) {
            ((ChatFragment) ChatRoomManager.getInstance().getCurrentPage()).onSend(tip.getText());
        }
    }

    /**
     * A new account starts without a picked topic.
     */
    public void refresh() {
        currentTopic = null;
    }

    public void release() {
        currentTopic = null;
    }
}
