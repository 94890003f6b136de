package cn.fenbedex.talkmoment.card_feature.recommend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import cn.fenbedex.talkmoment.chat.ChatMessage;
import cn.fenbedex.talkmoment.chat.DataHolder;
import cn.fenbedex.talkmoment.chat.bar.WaTopicTipModel;
import cn.fenbedex.talkmoment.chat.data.WaBasicCardStateModel;

import unnamed.Danmu;
import unnamed.FeedItem;

/**
 * One post (lego) of a feed list: its id, content items, group state, comments and danmus.
 */
public class CardFeed implements FeedItem {

    public static class Content {
        public long timestamp;
        public ArrayList<DataHolder> items = new ArrayList<>();
    }

    public long id;
    /** Post time in ms as decimal text. */
    public String createTime = "0";
    public String type;
    public String groupId;
    public long sortKey;
    public long rank;
    public Content content = new Content();
    public WaBasicCardStateModel talkModel = new WaBasicCardStateModel();
    public ArrayList<ChatMessage> comments = new ArrayList<>();
    /** Comments sent from this device that the server has not returned yet. */
    public ArrayList<ChatMessage> localComments = new ArrayList<>();
    public ArrayList<Danmu> danmus = new ArrayList<>();
    public ArrayList<WaTopicTipModel> topics = new ArrayList<>();
    public ChatMessage message;
    /** Listed among the reader's own posts: the menu offers only delete. */
    public boolean selfPosted;
    public JSONObject json;

    public static CardFeed parse(JSONObject lego) {
        CardFeed feed = new CardFeed();
        feed.json = lego;
        feed.id = lego.optLong("id", lego.optLong("lego_id"));
        feed.type = lego.optString("type", "text");
        feed.groupId = lego.optString("group");
        feed.content.timestamp = lego.optLong("timestamp", lego.optLong("created_at"));
        feed.createTime = String.valueOf(lego.optLong("created_at", feed.content.timestamp));
        feed.rank = lego.optLong("rank");
        feed.sortKey = feed.content.timestamp;
        JSONArray items = lego.optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item != null) {
                feed.content.items.add(DataHolder.parse(item));
            }
        }
        feed.talkModel = WaBasicCardStateModel.parse(lego);
        JSONArray comments = lego.optJSONArray("comments");
        for (int i = 0; comments != null && i < comments.length(); i++) {
            JSONObject comment = comments.optJSONObject(i);
            if (comment != null) {
                feed.comments.add(ChatMessage.parseComment(comment));
            }
        }
        JSONArray topics = lego.optJSONArray("topics");
        for (int i = 0; topics != null && i < topics.length(); i++) {
            JSONObject topic = topics.optJSONObject(i);
            if (topic != null) {
                WaTopicTipModel tip = new WaTopicTipModel(topic.optString("display"), topic.optString("text"), topic.optInt("id"));
                tip.setRootTopic(topic.optString("subroot"));
                feed.topics.add(tip);
            }
        }
        JSONArray danmus = lego.optJSONArray("danmus");
        for (int i = 0; danmus != null && i < danmus.length(); i++) {
            JSONObject danmu = danmus.optJSONObject(i);
            if (danmu != null) {
                feed.danmus.add(Danmu.parse(danmu));
            }
        }
        return feed;
    }

    @Override
    public long getSortValue() {
        return sortKey;
    }

    @Override
    public long getTime() {
        return content.timestamp;
    }
}
