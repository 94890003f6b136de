package cn.fenbedex.talkmoment.chat.group;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.fenbedex.talkmoment.AppUser;
import cn.fenbedex.talkmoment.card_feature.recommend.CardFeed;
import cn.fenbedex.talkmoment.chat.ChatFragment;
import cn.fenbedex.talkmoment.chat.DataHolder;
import cn.fenbedex.talkmoment.chat.bar.WaTopicTipModel;
import cn.fenbedex.talkmoment.chat.chatroom.ChatRoomStore;
import cn.fenbedex.talkmoment.chat.data.ChatDataWrapper;
import cn.fenbedex.talkmoment.chat.list.ChatItemModel;

import unnamed.HttpHelper;
import unnamed.JsonUtils;

/**
 * The discussion page of a group (讨论组): the chat room whose id is the group id. Besides the
 * room's messages it offers the group's topics to talk about ("换换口味?") and groups to join
 * ("为你推荐").
 */
public class ChatGroupPage extends ChatFragment {

    static final String GROUP_URL = "http://api.service.example/group/get";
    static final String RECOMMEND_URL = "http://api.service.example/group/recommend/list";
    static final int RECOMMEND_PAGE = 4;

    private final String mGroupId;
    private final int mSortOrder;

    public ChatGroupPage(Context context, String groupId, String groupName, int sortOrder) {
        super(context, ChatRoomStore.getInstance().getRoom(groupId, groupName));
        mGroupId = groupId;
        mSortOrder = sortOrder;
        loadTopics();
        loadRecommendGroups();
    }

    private void loadTopics() {
        HttpHelper.get(GROUP_URL + "?uid=" + AppUser.getUserId() + "&group=" + mGroupId, new HttpHelper.ResultCallback() {
            @Override
            public void onResult(Exception exception, String string) {
                JSONObject object = exception == null ? JsonUtils.parseObject(string) : null;
                JSONObject group = object == null ? null : object.optJSONObject("result");
                JSONArray topics = group == null ? null : group.optJSONArray("topics");
                CardFeed feed = new CardFeed();
                for (int i = 0; topics != null && i < topics.length(); i++) {
                    JSONObject topic = topics.optJSONObject(i);
                    if (topic != null) {
                        WaTopicTipModel tip = new WaTopicTipModel(topic.optString("display"), topic.optString("text"), topic.optInt("id"));
                        tip.setRootTopic(topic.optString("subroot"));
                        feed.topics.add(tip);
                    }
                }
                if (!feed.topics.isEmpty()) {
                    getMultiChatView().getChatListView().addMessage(new ChatItemModel(feed, new DataHolder("topic_change", "")));
                }
            }
        });
    }

    private void loadRecommendGroups() {
        HttpHelper.get(RECOMMEND_URL + "?uid=" + AppUser.getUserId() + "&cursor=0&limit=" + RECOMMEND_PAGE, new HttpHelper.ResultCallback() {
            @Override
            public void onResult(Exception exception, String string) {
                JSONObject object = exception == null ? JsonUtils.parseObject(string) : null;
                JSONArray groups = object == null ? null : object.optJSONArray("result");
                if (groups == null || groups.length() == 0) {
                    return;
                }
                ChatItemModel model = new ChatItemModel(null, new DataHolder("commend_group", groups.toString()));
                ChatDataWrapper paging = (ChatDataWrapper) model.getChatData();
                paging.id = mGroupId;
                paging.cursor = groups.length();
                getMultiChatView().getChatListView().addMessage(model);
            }
        });
    }
}
