package cn.fenbedex.talkmoment.home.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import java.lang.reflect.Field;

import org.junit.Test;

import cn.fenbedex.talkmoment.card_feature.recommend.CardFeed;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaPullRecycleView;
import cn.fenbedex.talkmoment.group.combination.WaGroupSteamCombinationImageCard;
import cn.fenbedex.talkmoment.group.combination.WaGroupStreamCombinationMultiImageCard;
import cn.fenbedex.talkmoment.group.combination.WaGroupStreamCombinationNewsCard;
import cn.fenbedex.talkmoment.group.combination.WaGroupStreamCombinationTextCard;
import cn.fenbedex.talkmoment.group.combination.WaGroupStreamCombinationVideoCard;
import cn.fenbedex.talkmoment.group.combination.WaGroupStreamNotificationCard;
import cn.fenbedex.talkmoment.group.combination.activity.WaGroupStreamCombinationActivityCard;
import cn.fenbedex.talkmoment.group.combination.activity.WaGroupStreamCombinationVoteCard;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupContainerView;

import unnamed.ViewTools;

/**
 * The home group page's timeline (GroupStreamPanel -> DataLoader ->
 * FeedDataManager -> CardBindingBuilder -> WaGroupStreamCombinationCard), its tabs and filters,
 * refresh and paging, the guest limit, my posts and my likes.
 */
public class GroupTimelineTest extends FeedTestBase {

    private void assertBody(GroupStreamPanel main, long id, Class<?> body) {
        assertNotNull(body.getSimpleName(), ViewTools.findFirstOfClass(card(main, id), body));
    }

    @Test
    public void timelineShowsEveryCardKind() {
        GroupStreamPanel main = panel(0);
        assertTrue(waitUntil(() -> shows("大家好，欢迎来到聊点圈！")));
        assertBody(main, 5001, WaGroupStreamCombinationTextCard.class);
        assertBody(main, 5002, WaGroupSteamCombinationImageCard.class);
        assertBody(main, 5003, WaGroupStreamCombinationMultiImageCard.class);
        assertBody(main, 5004, WaGroupStreamCombinationVideoCard.class);
        assertBody(main, 5005, WaGroupStreamCombinationNewsCard.class);
        assertTrue(waitUntil(() -> shows("聊点使用指南")));
        assertBody(main, 5006, WaGroupStreamNotificationCard.class);
        assertBody(main, 5007, WaGroupStreamCombinationActivityCard.class);
        assertBody(main, 5008, WaGroupStreamCombinationVoteCard.class);
        assertTrue(waitUntil(() -> shows("周末去哪儿玩？")));
    }

    @Test
    public void essenceTabAndFiltersSwitchTheList() {
        GroupStreamPanel main = panel(0);
        assertTrue(waitUntil(() -> hasRow(main, 5001)));
        clickRow("精华");
        GroupStreamPanel essence = panel(1);
        assertTrue(waitUntil(() -> hasRow(essence, 5002)));
        for (CardFeed feed : rows(essence)) {
            assertTrue(feed.talkModel.getmFansGroupStatus().getSelectedAt() > 0);
        }

        clickRow("全部");
        clickRow("全部");
        click("只看圈主");
        assertTrue(waitUntil(() -> hasRow(main, 5004) && !hasRow(main, 5001)));
        for (CardFeed feed : rows(main)) {
            assertEquals(10001, feed.talkModel.getAuthor());
        }
    }

    @Test
    public void timeFilterListsAGroupOfManyPagesNewestFirst() throws Exception {
        signInXiaoming();
        long first = postText(10005, "第一篇"), last = 0;
        for (int i = 0; i < 40; i++) {
            last = postText(10005, "第" + i + "篇");
        }
        GroupStreamPanel main = panel(0);
        clickRow("全部");
        click("时间倒序");
        long newest = last;
        assertTrue(waitUntil(() -> hasRow(main, newest)));
        for (int page = 0; page < 3 && !hasRow(main, first); page++) {
            main.listView.smoothScrollToPosition(main.listView.getAdapter().getItemCount() - 1);
            waitUntil(() -> hasRow(main, first));
        }
        assertTrue(hasRow(main, first) && hasRow(main, 5001));
        for (int i = 1; i < rows(main).size(); i++) {
            assertTrue(rows(main).get(i - 1).content.timestamp >= rows(main).get(i).content.timestamp);
        }
    }

    /** Opens the 游戏开黑 group page with at least 25 posts in it. */
    private GroupStreamPanel openBusyGroup() throws Exception {
        for (int i = 0; i < 25; i++) {
            postText(10005, GAMES, "开黑帖子" + i);
        }
        return openGroup(GAMES);
    }

    @Test
    public void guestSeesTenRowsAndTheLimitTip() throws Exception {
        GroupStreamPanel main = openBusyGroup();
        assertTrue(waitUntil(() -> rows(main).size() == 10));
        main.listView.scrollToPosition(main.listView.getAdapter().getItemCount() - 1);
        assertTrue(waitUntil(() -> shows("登录后查看更多内容")));
        assertEquals(10, rows(main).size());
    }

    @Test
    public void pullToRefreshAndLoadMorePageThroughTheGroup() throws Exception {
        api("/group/join", new org.json.JSONObject().put("uid", 10003).put("group", GAMES)); // members page on
        signInXiaoming();
        for (int i = 0; i < 20; i++) {
            postText(10005, GAMES, "更早的帖子" + i);
        }
        GroupStreamPanel main = openBusyGroup();
        assertTrue(waitUntil(() -> rows(main).size() >= 20));
        long newest = postText(10005, GAMES, "刚刚发的帖子");
        assertTrue(!hasRow(main, newest));

        WaPullRecycleView pull = ViewTools.findFirstOfClass(main, WaPullRecycleView.class);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        pull.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        assertTrue(waitUntil(() -> hasRow(main, newest)));
        assertEquals(newest, rows(main).get(0).id);

        // each scroll down to the footer pages in the next older posts, down to the seed's one
        assertTrue(!hasRow(main, 5012));
        for (int page = 0; page < 3 && !hasRow(main, 5012); page++) {
            int shown = rows(main).size();
            main.listView.smoothScrollToPosition(main.listView.getAdapter().getItemCount() - 1);
            assertTrue(waitUntil(() -> rows(main).size() > shown));
        }
        assertTrue(hasRow(main, 5012));
    }

    @Test
    public void auditorPicksAndDissesPendingPosts() throws Exception {
        String photo = "3f2c1e0a9b8d7c6e5f4a3b2c1d0e9f8a"; // needs audit; 小红 (10004) audits it
        api("/group/join", new org.json.JSONObject().put("uid", 10003).put("group", photo).put("visibility_code", "8888"));
        long picked = postText(10003, photo, "等审核的帖子一");
        long dissed = postText(10003, photo, "等审核的帖子二");
        signInByCaptcha("13800000002");
        GroupStreamPanel main = openGroup(photo);
        click(text("待选"));
        java.util.List<View> pages = ViewTools.findAllOfClass(root(), FansGroupContainerView.class);
        GroupStreamPanel pending = (GroupStreamPanel) ViewTools.findAllOfClass(pages.get(pages.size() - 1), GroupStreamPanel.class).get(2);
        assertTrue(waitUntil(() -> hasRow(pending, picked) && hasRow(pending, dissed) && !hasRow(main, picked)));

        click((View) textIn(card(pending, picked), "PICK").getParent());
        assertTrue(waitUntil(() -> !hasRow(pending, picked)));
        click((View) textIn(card(pending, dissed), "DISS").getParent());
        assertTrue(waitUntil(() -> !hasRow(pending, dissed)));
        org.json.JSONArray passed = serverGet("/group/lego/list?group=" + photo).getJSONObject("result").getJSONArray("list");
        assertEquals(picked, passed.getJSONObject(0).getLong("id"));
        assertTrue(passed.toString().indexOf("等审核的帖子二") < 0);
    }

    @Test
    public void myPostsLikesCommentsAndFavourites() throws Exception {
        signInXiaoming();
        api("/group/lego/like", new org.json.JSONObject().put("uid", 10003).put("lego_id", 5003));
        clickRow("我投稿的");
        assertTrue(waitUntil(() -> find(MyPostsView.class) != null));
        GroupStreamPanel posts = ViewTools.findFirstOfClass(find(MyPostsView.class), GroupStreamPanel.class);
        assertTrue(waitUntil(() -> hasRow(posts, 5001) && hasRow(posts, 5005)));
        for (CardFeed feed : rows(posts)) {
            assertEquals(10003, feed.talkModel.getAuthor());
        }
        activity.onBackPressed();
        clickRow("我赞过的");
        assertTrue(waitUntil(() -> find(MyLikesView.class) != null));
        GroupStreamPanel likes = ViewTools.findFirstOfClass(find(MyLikesView.class), GroupStreamPanel.class);
        assertTrue(waitUntil(() -> hasRow(likes, 5003)));
        activity.onBackPressed();

        api("/arena/room/lego/comment/post", new org.json.JSONObject().put("uid", 10003).put("lego_id", 5006).put("content", "学到了"));
        clickRow("我评论的");
        assertTrue(waitUntil(() -> find(MyCommentsView.class) != null));
        GroupStreamPanel commented = ViewTools.findFirstOfClass(find(MyCommentsView.class), GroupStreamPanel.class);
        assertTrue(waitUntil(() -> hasRow(commented, 5006) && !hasRow(commented, 5003)));
        activity.onBackPressed();
        api("/group/lego/favorite", new org.json.JSONObject().put("uid", 10003).put("lego_id", 5007));
        clickRow("我收藏的");
        assertTrue(waitUntil(() -> find(MyCollectionsView.class) != null));
        GroupStreamPanel favourites = ViewTools.findFirstOfClass(find(MyCollectionsView.class), GroupStreamPanel.class);
        assertTrue(waitUntil(() -> hasRow(favourites, 5007) && !hasRow(favourites, 5006)));
    }

    @Test
    public void leaveTheGroupOfALikedPost() throws Exception {
        api("/group/join", new org.json.JSONObject().put("uid", 10003).put("group", GAMES));
        api("/group/lego/like", new org.json.JSONObject().put("uid", 10003).put("lego_id", 5012));
        signInXiaoming();
        clickRow("我赞过的");
        assertTrue(waitUntil(() -> find(MyLikesView.class) != null));
        GroupStreamPanel likes = ViewTools.findFirstOfClass(find(MyLikesView.class), GroupStreamPanel.class);
        menu(likes, 5012, "退出圈子");
        assertTrue(waitUntil(() -> dialog("确定退出游戏开黑") != null));
        click(dialog("确定退出游戏开黑").getActionButton());
        assertTrue(waitUntil(() -> "退出成功".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
        org.json.JSONObject status = api("/group/member/status", new org.json.JSONObject().put("group", GAMES).put("uid", 10003));
        assertEquals(0, status.getJSONObject("result").getLong("created_at"));
    }
}
