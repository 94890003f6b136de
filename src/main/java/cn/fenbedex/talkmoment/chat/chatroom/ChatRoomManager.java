package cn.fenbedex.talkmoment.chat.chatroom;

import android.content.Context;
import android.view.View;

import cn.fenbedex.talkmoment.AppContext;
import cn.fenbedex.talkmoment.chat.ChatFragment;
import cn.fenbedex.talkmoment.chat.list.ChatListManager;

/**
 * Opens chat rooms as pages and knows the one on top.
 */
public class ChatRoomManager {

    private static ChatRoomManager instance;
    private ChatFragment currentPage;
    private boolean foreground = true;

    public static synchronized ChatRoomManager getInstance() {
        if (instance == null) {
            instance = new ChatRoomManager();
        }
        return instance;
    }

    /**
     * Opens the room with the given id in a new chat page.
     */
    public ChatFragment openRoom(Context context, String roomId, String name) {
        ChatFragment page = new ChatFragment(context, ChatRoomStore.getInstance().getRoom(roomId, name));
        AppContext.getInstance().pushPage(page);
        return page;
    }

    public void onPageAttached(ChatFragment page) {
        currentPage = page;
    }

    public void onPageDetached(ChatFragment page) {
        if (currentPage == page) {
            currentPage = null;
        }
    }

    public View getCurrentPage() {
        return currentPage;
    }

    public void setForeground(boolean foreground) {
        this.foreground = foreground;
    }

    /**
     * The back key first collapses the open chat's bar.
     */
    public boolean handleBack() {
        return currentPage != null && currentPage.getChatBar().tryCollapse();
    }

    /**
     * Stops the polling of the open room (e.g. when the account changes).
     */
    public void reset() {
        ChatListManager.getInstance().release();
    }

    public void release() {
        reset();
        currentPage = null;
    }
}
