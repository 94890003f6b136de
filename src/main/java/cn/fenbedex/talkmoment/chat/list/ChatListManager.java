package cn.fenbedex.talkmoment.chat.list;

import org.json.JSONException;
import org.json.JSONObject;

import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.talkmoment.AppUser;
import cn.fenbedex.talkmoment.SessionCallback;
import cn.fenbedex.talkmoment.chat.ChatFragment;
import cn.fenbedex.talkmoment.chat.ChatMessage;

import unnamed.SessionManager;
import unnamed.SessionParser;

/**
 * Feeds the shown chat page with its room's messages: the session poller (SessionManager) asks for
 * the room's sessions page by page, and each message parsed is added to the page's list.
 */
public class ChatListManager {

    private static ChatListManager instance;

    private SessionManager sessionManager;
    private ChatFragment page;
    private ChatMessage session;

    public static synchronized ChatListManager getInstance() {
        if (instance == null) {
            instance = new ChatListManager();
        }
        return instance;
    }

    /**
     * Starts fetching the messages of the page's room; a page already running is restarted.
     */
    public void start(final ChatFragment chatPage) {
        if (sessionManager == null) {
            sessionManager = new SessionManager();
        }
        release();
        page = chatPage;
        final String roomId = chatPage.getRoom().getRoomId();
        final ChatMessage current = new ChatMessage();
        current.source = roomId;
        session = current;
        SessionParser.resetCursor();
        sessionManager.setCallback(new SessionCallback() {
            @Override
            public JSONObject buildParams(ChatMessage first) throws JSONException {
                JSONObject params = new JSONObject();
                params.put("uid", AppUser.getUserId());
                params.put("room_id", roomId);
                params.put("cursor", first != null ? 0 : SessionParser.getLastCursor());
                return params;
            }
        });
        sessionManager.changeSession(current);
        sessionManager.fetchSession(current, true, new ResultCallback<ChatMessage>() {
            @Override
            public void onResult(ChatMessage message) {
                if (session == current && page == chatPage) {
                    chatPage.addMessage(message);
                }
            }
        });
    }

    public void stop(ChatFragment chatPage) {
        if (page == chatPage) {
            release();
        }
    }

    public void release() {
        if (sessionManager != null) {
            sessionManager.setCallback(null);
        }
        page = null;
        session = null;
    }
}
