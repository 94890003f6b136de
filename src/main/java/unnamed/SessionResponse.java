/*
 * Pairs a raw response body with the session whose request produced it.
 */
package unnamed;

import cn.fenbedex.talkmoment.chat.ChatMessage;

public class SessionResponse {
    public ChatMessage session;
    public String response;
}
