package cn.fenbedex.talkmoment.chat;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import org.json.JSONException;
import org.json.JSONObject;

import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.talkmoment.AppContext;
import cn.fenbedex.talkmoment.card_feature.recommend.CardFeed;
import cn.fenbedex.talkmoment.chat.bar.ChatBar;
import cn.fenbedex.talkmoment.chat.chatroom.ChatRoom;
import cn.fenbedex.talkmoment.chat.chatroom.ChatRoomManager;
import cn.fenbedex.talkmoment.chat.list.ChatItemModel;
import cn.fenbedex.talkmoment.chat.list.ChatListManager;
import cn.fenbedex.talkmoment.chat.list.WaChatListView;

import unnamed.TitleBar;

/**
 * The page of one chat room: a title bar, the message list and the chat bar. The room's messages
 * arrive from ChatListManager while the page is shown; a line typed in the bar is sent to the room
 * and shown once stored.
 */
public class ChatFragment extends LinearLayout implements ChatBarInterface {

    protected final ChatRoom mRoom;
    protected final TitleBar mTitleBar;
    private final MultiChatView mMultiChatView;

    public ChatFragment(Context context, ChatRoom room) {
        super(context);
        mRoom = room;
        setOrientation(VERTICAL);
        setBackgroundColor(0xfff5f5f5);
        mTitleBar = backTitleBar(context, room.getName());
        addView(mTitleBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mMultiChatView = new MultiChatView(context);
        addView(mMultiChatView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        mMultiChatView.chatBar.setChatBarInterface(this);
        mMultiChatView.chatBar.setChatRoom(room);
    }

    /**
     * A title bar whose only button goes back.
     */
    public static TitleBar backTitleBar(Context context, String title) {
        TitleBar titleBar = new TitleBar(context);
        titleBar.setTitle(title);
        titleBar.optionIcon.setVisibility(GONE);
        titleBar.searchIcon.setVisibility(GONE);
        titleBar.moreIcon.setVisibility(GONE);
        titleBar.settingsIcon.setVisibility(GONE);
        titleBar.navIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppContext.getInstance().goBack();
            }
        });
        return titleBar;
    }

    public ChatRoom getRoom() {
        return mRoom;
    }

    public MultiChatView getMultiChatView() {
        return mMultiChatView;
    }

    public ChatBar getChatBar() {
        return mMultiChatView.chatBar;
    }

    /**
     * Shows one message of the room: each of its items as a card.
     */
    public void addMessage(ChatMessage message) {
        CardFeed feed = new CardFeed();
        feed.id = message.legoId;
        if (message.dataHolders != null) {
            for (DataHolder holder : message.dataHolders) {
                mMultiChatView.chatListView.addMessage(new ChatItemModel(feed, holder));
            }
        }
        mRoom.setBegin(true);
    }

    /**
     * Shows a plain line of text.
     */
    public void addLine(String text) {
        JSONObject data = new JSONObject();
        try {
            data.put("text", text);
        } catch (JSONException ignored) {
        }
        mMultiChatView.chatListView.addMessage(new ChatItemModel(null, new DataHolder("new_line", data.toString())));
        mMultiChatView.chatListView.scrollToPosition(mMultiChatView.chatListView.getAdapter().getItemCount() - 1);
    }

    @Override
    public void onSend(String text) {
        mRoom.send(text, new ResultCallback<ChatMessage>() {
            @Override
            public void onResult(ChatMessage message) {
                if (message != null) {
                    addLine(message.content);
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ChatRoomManager.getInstance().onPageAttached(this);
        ChatListManager.getInstance().start(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ChatListManager.getInstance().stop(this);
        ChatRoomManager.getInstance().onPageDetached(this);
    }

    /**
     * The message list above the chat bar.
     */
    public class MultiChatView extends LinearLayout {
        final WaChatListView chatListView;
        final ChatBar chatBar;

        MultiChatView(Context context) {
            super(context);
            setOrientation(VERTICAL);
            chatListView = new WaChatListView(context);
            addView(chatListView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
            chatBar = new ChatBar(context);
            addView(chatBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        public WaChatListView getChatListView() {
            return chatListView;
        }
    }
}
