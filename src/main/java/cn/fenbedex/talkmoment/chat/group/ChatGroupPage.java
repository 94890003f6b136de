package cn.fenbedex.talkmoment.chat.group;

import android.content.Context;

import cn.fenbedex.talkmoment.chat.ChatFragment;
import cn.fenbedex.talkmoment.chat.chatroom.ChatRoomStore;

/**
 * The discussion page of a group (讨论组): the chat room whose id is the group id.
 */
public class ChatGroupPage extends ChatFragment {

    private final int mSortOrder;

    public ChatGroupPage(Context context, String groupId, String groupName, int sortOrder) {
        super(context, ChatRoomStore.getInstance().getRoom(groupId, groupName));
        mSortOrder = sortOrder;
    }

    public int getSortOrder() {
        return mSortOrder;
    }
}
