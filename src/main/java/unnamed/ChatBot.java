package unnamed;

/**
 * A chat bot registered for a room (FansGroupManager.setChatBot); it answers the messages sent to it.
 */
public interface ChatBot {

    void sendMessage(String content, String transcript, boolean fromUser);
}
