package cn.fenbedex.talkmoment.chat.chatroom;

import org.json.JSONException;
import org.json.JSONObject;

import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.talkmoment.AppContext;
import cn.fenbedex.talkmoment.AppUser;
import cn.fenbedex.talkmoment.chat.ChatMessage;

import unnamed.HttpHelper;
import unnamed.JsonUtils;

/**
 * A chat room (a group discussion or a private chat): its id and name, the post its messages
 * belong to, and sending a line into it.
 */
public class ChatRoom {

    static final String POST_URL = "http://api.service.example/chat/message/post";

    private final String roomId;
    private final String name;
    private long legoId;
    private boolean begin;

    public ChatRoom(String roomId, String name) {
        this.roomId = roomId;
        this.name = name;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getName() {
        return name;
    }

    public long getLegoId() {
        return legoId;
    }

    /**
     * True once the room's first messages have arrived.
     */
    public boolean isBegin() {
        return begin;
    }

    public void setBegin(boolean begin) {
        this.begin = begin;
    }

    /**
     * Sends a line; the callback gets the stored message, or null when it was refused.
     */
    public void send(String text, final ResultCallback<ChatMessage> callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("uid", AppUser.getUserId());
            body.put("room_id", roomId);
            body.put("content", text);
        } catch (JSONException e) {
            callback.onResult(null);
            return;
        }
        HttpHelper.post2(POST_URL, body.toString(), new HttpHelper.ResultCallback() {
            @Override
            public void onResult(Exception exception, String string) {
                JSONObject object = exception == null ? JsonUtils.parseObject(string) : null;
                if (object == null || object.optInt("err_no", -1) != 0 || object.optJSONObject("result") == null) {
                    AppContext.getInstance().showToast(object == null ? "发送失败" : JsonUtils.getErrorMessage(object));
                    callback.onResult(null);
                    return;
                }
                callback.onResult(ChatMessage.parseComment(object.optJSONObject("result")));
            }
        });
    }
}
