package cn.fenbedex.talkmoment.chat;

/**
 * What the chat bar reports to the page that holds it.
 */
public interface ChatBarInterface {

    /** The user sent a line from the input bar. */
    void onSend(String text);
}
