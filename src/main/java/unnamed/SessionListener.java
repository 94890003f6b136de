/*
 * Session control operations that SessionManager implements: stop, switch and prefetch.
 */
package unnamed;

import cn.fenbedex.talkmoment.chat.ChatMessage;

public interface SessionListener {
    void stop();

    void changeSession(ChatMessage session);

    void prefetch(SessionRequest request);
}
