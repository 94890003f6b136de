package cn.fenbedex.talkmoment.chat;

/**
 * One item of a raw message: its type and data text.
 */
public class ChatMessage2 {
    public String type;
    public String data;
    public long legoId;

    public ChatMessage2(String type, String data) {
        this.type = type;
        this.data = data;
    }
}
