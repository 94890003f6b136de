package unnamed;

import java.util.ArrayList;

import cn.fenbedex.talkmoment.chat.ChatMessage;

/**
 * The sessions a chat has switched to or prefetched, newest last.
 */
public class SessionStore {

    private final ArrayList<ChatMessage> sessions = new ArrayList<>();

    public synchronized void save(ChatMessage session) {
        if (session != null && !sessions.contains(session)) {
            sessions.add(session);
        }
    }

    public void fetch(SessionRequest request) {
        save(request.session);
    }

    public synchronized boolean contains(ChatMessage session) {
        return sessions.contains(session);
    }

    public synchronized void clear() {
        sessions.clear();
    }
}
