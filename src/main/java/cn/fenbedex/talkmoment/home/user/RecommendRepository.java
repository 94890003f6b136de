package cn.fenbedex.talkmoment.home.user;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import cn.fenbedex.talkmoment.card_feature.recommend.CardFeed;
import cn.fenbedex.talkmoment.chat.list.ChatItemModel;

import unnamed.HttpHelper;
import unnamed.JsonUtils;

/**
 * The posts a group shows above its timeline: its pinned posts (/group/top_post/get).
 */
public class RecommendRepository {
    private static final String TOP_POST_URL = "http://api.service.example/group/top_post/get?group=";
    private static RecommendRepository instance;

    public interface Callback {
        void onRecommendLoaded(ArrayList<CardFeed> result, long filteredCount);

        void onError(String error);
    }

    public static RecommendRepository getInstance() {
        if (instance == null) {
            instance = new RecommendRepository();
        }
        return instance;
    }

    public void loadRecommendations(String groupId, final Callback callback) {
        HttpHelper.get(TOP_POST_URL + groupId, new HttpHelper.ResultCallback() {
            @Override
            public void onResult(Exception e, String response) {
                JSONObject object = JsonUtils.parseObject(response);
                if (e != null || object == null || object.optInt("err_no") != 0) {
                    callback.onError(object == null ? "网络错误" : object.optString("err_msg"));
                    return;
                }
                JSONObject result = object.optJSONObject("result");
                JSONArray posts = result != null ? result.optJSONArray("top_posts") : null;
                ArrayList<CardFeed> feeds = new ArrayList<>();
                for (int i = 0; posts != null && i < posts.length(); i++) {
                    JSONObject lego = posts.optJSONObject(i);
                    if (lego != null) {
                        feeds.add(CardFeed.parse(lego));
                    }
                }
                callback.onRecommendLoaded(feeds, feeds.size());
            }
        });
    }

    /**
     * One item model per post (the first size posts), holding the post and its first content item.
     */
    public ArrayList<ChatItemModel> buildItems(ArrayList<CardFeed> feeds, int size, int type) {
        ArrayList<ChatItemModel> items = new ArrayList<>();
        for (int i = 0; i < size && i < feeds.size(); i++) {
            CardFeed feed = feeds.get(i);
            items.add(new ChatItemModel(feed, feed.content.items.isEmpty() ? null : feed.content.items.get(0)));
        }
        return items;
    }
}
