package cn.fenbedex.talkmoment.chat.list;

import org.json.JSONObject;

import cn.fenbedex.talkmoment.activity.WaActivityModel;
import cn.fenbedex.talkmoment.activity.vote.WaVoteModel;
import cn.fenbedex.talkmoment.card_feature.recommend.CardFeed;
import cn.fenbedex.talkmoment.chat.ChatMessage;
import cn.fenbedex.talkmoment.chat.ChatMessage2;
import cn.fenbedex.talkmoment.chat.DataHolder;
import cn.fenbedex.talkmoment.chat.chatroom.ChatRoom;
import cn.fenbedex.talkmoment.chat.data.AudioData;
import cn.fenbedex.talkmoment.chat.data.ChatDataWrapper;
import cn.fenbedex.talkmoment.framework.yang.json.JsonMapper;

/**
 * Model of one body card: one content item of a post. getDataObject() is the item, getJson() and
 * getExtra() its data text, getData() the model read from it (set by editors through data).
 */
public class ChatItemModel {

    /** Post id holder for the cards that ask getLegoInfo().getLegoId(). */
    public static class LegoInfo {
        private final long legoId;

        public LegoInfo(long legoId) {
            this.legoId = legoId;
        }

        public long getLegoId() {
            return legoId;
        }
    }

    public Object data;
    /** Shown emphasised (a row that just changed). */
    public boolean highlighted;
    /** The chat room the item is shown in, set by the chat list. */
    public ChatRoom room;
    private String contentJson;
    public AudioData audioData;
    public LegoInfo legoInfo;
    private final DataHolder holder;
    private final Object model;
    private final ChatMessage message;

    public ChatItemModel(Object model, DataHolder holder) {
        this.model = model;
        this.holder = holder;
        long legoId = model instanceof CardFeed ? ((CardFeed) model).id : 0;
        legoInfo = new LegoInfo(legoId);
        message = new ChatMessage();
        message.legoId = legoId;
        if (holder != null) {
            ChatMessage2 item = new ChatMessage2(holder.getType(), holder.getData());
            item.legoId = legoId;
            String type = holder.getType();
            if ("activity".equals(type)) {
                data = JsonMapper.fromJson(WaActivityModel.class, holder.getData());
            } else if ("vote".equals(type)) {
                data = JsonMapper.fromJson(WaVoteModel.class, holder.getData());
            } else if ("web_url".equals(type)) {
                data = holder;
            } else {
                data = new ChatDataWrapper(item);
            }
            Object dataModel = holder.getDataModel();
            if (dataModel instanceof AudioData && "audio".equals(holder.getType())) {
                audioData = (AudioData) dataModel;
            }
        }
    }

    /** The post (a CardFeed) this item belongs to. */
    public Object getModel() {
        return model;
    }

    public Object getData() {
        return data;
    }

    public Object getDataObject() {
        return holder;
    }

    public String getJson() {
        if (contentJson != null) {
            return contentJson;
        }
        return holder != null ? holder.getData() : null;
    }

    public String getExtra() {
        return getJson();
    }

    public String getContent() {
        return getJson();
    }

    /** The item as raw message text {type, data}. */
    public String getRawData() {
        if (holder == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject();
            object.put("type", holder.getType());
            object.put("data", holder.getData());
            return object.toString();
        } catch (Exception e) {
            return holder.getData();
        }
    }

    /**
     * Replaces the item's data text (e.g. with the decoded image size).
     */
    public void setContentJson(String json) {
        contentJson = json;
    }

    /**
     * Keeps the replaced data text; items live in memory with their post, so this stores nothing
     * more.
     */
    public void save() {
    }

    public ChatRoom getRoom() {
        if (room == null) {
            room = new ChatRoom(null, null);
        }
        return room;
    }

    public ChatMessage getMessage() {
        return message;
    }

    public LegoInfo getLegoInfo() {
        return legoInfo;
    }

    public Object getChatData() {
        return data;
    }

    public Object getImage() {
        return holder != null ? holder.getDataModel() : null;
    }
}
