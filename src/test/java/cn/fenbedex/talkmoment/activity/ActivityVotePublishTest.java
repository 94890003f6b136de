package cn.fenbedex.talkmoment.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.fenbedex.talkmoment.VoteView;
import cn.fenbedex.talkmoment.activity.vote.VoteEditAction;
import cn.fenbedex.talkmoment.group.combination.activity.WaGroupStreamCombinationActivityCard;
import cn.fenbedex.talkmoment.group.combination.activity.WaGroupStreamCombinationVoteCard;
import cn.fenbedex.talkmoment.home.user.GroupStreamPanel;
import cn.fenbedex.talkmoment.home.user.ugc.UgcTestBase;
import cn.fenbedex.talkmoment.home.user.ugc.WaShareToGroupView;

import unnamed.IconButton;
import unnamed.ViewTools;

/** An activity and a vote composed from the publish menu, their cards and pages. */
public class ActivityVotePublishTest extends UgcTestBase {

    private static JSONObject firstData(JSONObject post) throws Exception {
        return post.getJSONArray("items").getJSONObject(0).getJSONObject("data");
    }

    @Test
    public void activityIsCreatedWithTimesAndCoverThenEdited() throws Exception {
        GroupStreamPanel main = compose("活动");
        tap("编辑");
        assertTrue(waitUntil(() -> find(ActivityPublishView.class) != null));
        type("活动主题", "周末读书会");
        type("活动描述", "一起读一本书");
        clickRow("封面");
        pickPicture();
        assertTrue(waitUntil(() -> text("已上传") != null));
        click("完成");
        assertTrue(waitUntil(() -> find(ActivityPublishView.class) == null));
        click("发布");
        assertTrue(waitUntil(() -> find(WaShareToGroupView.class) != null));
        JSONObject post = newest(HOME);
        long id = post.getLong("id");
        JSONObject data = firstData(post);
        assertEquals("activity", post.getString("type"));
        assertEquals("周末读书会", data.getString("content"));
        assertTrue(data.getString("cover_img").startsWith("http"));
        assertTrue(data.getLong("start_time") > 0 && data.getLong("end_time") > data.getLong("start_time"));
        WaGroupStreamCombinationActivityCard card = ViewTools.findFirstOfClass(card(main, id), WaGroupStreamCombinationActivityCard.class);
        assertNotNull(textIn(card, "活动进行中"));
        assertNotNull(textIn(card, "立即参加"));

        menu(main, id, "修改");
        assertTrue(waitUntil(() -> text("编辑") != null));
        tap("编辑");
        assertTrue(waitUntil(() -> find(ActivityPublishView.class) != null));
        type("活动主题", "周日读书会");
        click("完成");
        assertTrue(waitUntil(() -> find(ActivityPublishView.class) == null));
        click("发布");
        assertTrue(waitUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast())));
        JSONObject edited = api("/converse/user/session/by/lego_id", new JSONObject().put("uid", 10003).put("lego_id", id)).getJSONObject("result").getJSONObject("lego");
        assertEquals("周日读书会", firstData(edited).getString("content"));
        assertTrue(waitUntil(() -> textIn(card(main, id), "周日读书会") != null));
    }

    @Test
    public void voteIsCreatedAndItsPageOpensAndShares() throws Exception {
        GroupStreamPanel main = compose("投票");
        tap("编辑");
        assertTrue(waitUntil(() -> find(VoteEditAction.class) != null));
        type("投票标题", "周末去哪儿");
        type("选项1", "爬山");
        type("选项2", "看电影");
        click("完成");
        assertTrue(waitUntil(() -> find(VoteEditAction.class) == null));
        click("发布");
        assertTrue(waitUntil(() -> find(WaShareToGroupView.class) != null));
        JSONObject post = newest(HOME);
        assertEquals("vote", post.getString("type"));
        int voteId = firstData(post).getInt("id");
        assertEquals(HOME, firstData(post).getString("group"));
        WaGroupStreamCombinationVoteCard card = ViewTools.findFirstOfClass(card(main, post.getLong("id")), WaGroupStreamCombinationVoteCard.class);
        assertNotNull(textIn(card, "进行中"));

        click(ViewTools.findFirstOfClass(card, ImageView.class));
        assertTrue(waitUntil(() -> find(VoteView.class) != null));
        WebView page = ViewTools.findFirstOfClass(find(VoteView.class), WebView.class);
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("vote.html?id=" + voteId));
        tap(ViewTools.findFirstOfClass(find(VoteView.class), IconButton.class));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("投票：周末去哪儿"));
    }
}
