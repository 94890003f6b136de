package unnamed;

import cn.fenbedex.talkmoment.chat.ChatMessage;

/**
 * A session to fetch ahead of being shown.
 */
public class SessionRequest {
    public final ChatMessage session;

    public SessionRequest(ChatMessage session) {
        this.session = session;
    }
}
