package cn.fenbedex.talkmoment.home.user;

import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import cn.fenbedex.talkmoment.AppUser;
import cn.fenbedex.talkmoment.card_feature.recommend.CardFeed;

import unnamed.HttpHelper;
import unnamed.JsonUtils;

/**
 * Loads the pages of the post lists. The cursor is the sort-key bound of the page: descending
 * lists return posts at or below it, ascending lists at or above it.
 */
public class FeedDataManager {
    private static final String HOST = "http://api.service.example";
    // Guests see the first 10 rows of a page and a limit tip (GroupStreamPanel.setListViewData).
    private static final int PAGE_SIZE = 20;
    private static FeedDataManager instance;

    public interface FeedCallback {
        void onSuccess(ArrayList<CardFeed> result, long totalPage);

        void onFailure(String msg);
    }

    public static FeedDataManager getInstance() {
        if (instance == null) {
            instance = new FeedDataManager();
        }
        return instance;
    }

    /** Posts the user commented on. */
    public void loadRecentFeeds(long cursor, FeedCallback callback) {
        load("/group/lego/list/by/commented?", cursor, callback, false);
    }

    /** Posts the user keeps as favourites. */
    public void loadLatestFeeds(long cursor, FeedCallback callback) {
        load("/group/lego/list/by/favorite?", cursor, callback, false);
    }

    public void loadLikedFeeds(int uid, long cursor, FeedCallback callback) {
        load("/group/lego/list/by/liked?", cursor, callback, false);
    }

    public void searchFeeds(String query, int page, FeedCallback callback, String keyword) {
        String words = keyword != null ? keyword : query;
        load("/group/lego/search?page=" + page + "&keywords=" + Uri.encode(words) + "&", 0, callback, false);
    }

    public void loadUserFeeds(int uid, long cursor, FeedCallback callback) {
        load("/group/lego/list/by/user?sort=rank&target_uid=" + uid + "&", cursor, callback, false);
    }

    /** A group's posts by rank. */
    public void loadGroupFeeds(String group, long cursor, FeedCallback callback) {
        load("/group/lego/list?sort=rank&group=" + group + "&", cursor, callback, false);
    }

    /** A group's essence posts (精华). */
    public void loadFriendFeeds(String group, long cursor, FeedCallback callback) {
        load("/group/lego/list?sort=rank&filter=selected&group=" + group + "&", cursor, callback, false);
    }

    /** A group's posts waiting for audit (待选). */
    public void loadUserFriendFeeds(String group, long cursor, FeedCallback callback) {
        load("/group/lego/list?sort=rank&filter=pending&group=" + group + "&", cursor, callback, false);
    }

    /** A group's posts by its host (只看圈主). */
    public void loadUserGroupFeeds(String group, long cursor, FeedCallback callback) {
        load("/group/lego/list?sort=rank&filter=host&group=" + group + "&", cursor, callback, false);
    }

    /** The user's own posts. */
    public void loadPostedFeeds(long cursor, FeedCallback callback) {
        load("/group/lego/list/by/user?", cursor, callback, true);
    }

    /** A group's timeline, newest first. */
    public void loadFansGroupFeeds(String group, long cursor, FeedCallback callback) {
        load("/group/lego/list?sort=time&group=" + group + "&", cursor, callback, false);
    }

    /**
     * A group's timeline, newest first (时间倒序 filter). DataLoader shows a page newest first and
     * asks next for the posts after its newest one, so the first page holds all the posts.
     */
    public void loadFollowingFeeds(String group, long cursor, FeedCallback callback) {
        load("/group/lego/list?order=asc&group=" + group + "&", Integer.MAX_VALUE, cursor, callback, false);
    }

    public void loadFollowingStreamFeeds(String uid, long cursor, FeedCallback callback) {
        load("/group/lego/list/by/user?target_uid=" + uid + "&", cursor, callback, false);
    }

    /**
     * The posts that have content a card can show (at least one item).
     */
    public ArrayList<CardFeed> filterMatched(ArrayList<CardFeed> list) {
        ArrayList<CardFeed> matched = new ArrayList<>();
        for (CardFeed feed : list) {
            if (!feed.content.items.isEmpty()) {
                matched.add(feed);
            }
        }
        return matched;
    }

    private void load(String path, long cursor, FeedCallback callback, boolean selfPosted) {
        load(path, PAGE_SIZE, cursor, callback, selfPosted);
    }

    private void load(String path, int limit, long cursor, final FeedCallback callback, final boolean selfPosted) {
        String url = HOST + path + "uid=" + AppUser.getUserId() + "&limit=" + limit + "&cursor=" + cursor;
        HttpHelper.get(url, new HttpHelper.ResultCallback() {
            @Override
            public void onResult(Exception e, String response) {
                JSONObject object = JsonUtils.parseObject(response);
                if (e != null || object == null || object.optInt("err_no") != 0) {
                    callback.onFailure(object == null ? "网络错误" : object.optString("err_msg"));
                    return;
                }
                JSONObject result = object.optJSONObject("result");
                JSONArray list = result != null ? result.optJSONArray("list") : null;
                ArrayList<CardFeed> feeds = new ArrayList<>();
                for (int i = 0; list != null && i < list.length(); i++) {
                    JSONObject lego = list.optJSONObject(i);
                    if (lego != null) {
                        CardFeed feed = CardFeed.parse(lego);
                        feed.selfPosted = selfPosted;
                        feeds.add(feed);
                    }
                }
                callback.onSuccess(feeds, result != null ? result.optLong("total") : 0);
            }
        });
    }
}
