package cn.fenbedex.talkmoment.topic;

/**
 * Holds the topic state of the running app; release() drops it when the activity ends.
 */
public class TopicManager {

    private static TopicManager instance;

    public static synchronized TopicManager getInstance() {
        if (instance == null) {
            instance = new TopicManager();
        }
        return instance;
    }

    public void release() {
        instance = null;
    }
}
