package cn.fenbedex.talkmoment.chat;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import cn.fenbedex.talkmoment.chat.data.ChatDataWrapper;
import cn.fenbedex.talkmoment.chat.list.WaUserInfoModel;

/**
 * One message: a chat line, a push, or a comment under a post.
 */
public class ChatMessage {
    public long msgId;
    public String content;
    public WaUserInfoModel sender;
    public WaUserInfoModel referUser;
    public long legoId;
    public long createdAt;
    public long timestamp;
    public String source;
    public String subTopic;
    public Object topicTip;
    public int index;
    public String from;
    public ArrayList<ChatDataWrapper> dataList = new ArrayList<>();
    /** The content items of a post message. */
    public ArrayList<DataHolder> dataHolders;

    /**
     * A post comment {msg_id, content ("{\"data\":text}" or plain), text, user, refer_user}.
     */
    public static ChatMessage parseComment(JSONObject object) {
        ChatMessage message = new ChatMessage();
        message.msgId = object.optLong("msg_id", object.optLong("id"));
        message.legoId = object.optLong("lego_id");
        message.createdAt = object.optLong("created_at");
        String text = object.optString("text", null);
        if (text == null) {
            text = object.optString("content");
            try {
                text = new JSONObject(text).optString("data", text);
            } catch (JSONException ignored) {
            }
        }
        message.content = text;
        try {
            if (object.optJSONObject("user") != null) {
                message.sender = new WaUserInfoModel(object.getJSONObject("user"));
            }
            if (object.optJSONObject("refer_user") != null) {
                message.referUser = new WaUserInfoModel(object.getJSONObject("refer_user"));
            }
        } catch (JSONException ignored) {
        }
        return message;
    }

    public long getLegoId() {
        return legoId;
    }

    public String getFrom() {
        return from;
    }
}
