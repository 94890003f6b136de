package cn.fenbedex.talkmoment.home.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.fenbedex.talkmoment.home.user.fansgroup.CommentInputView;
import cn.fenbedex.talkmoment.home.user.fansgroup.GradientRingView;

import unnamed.ViewTools;

/**
 * Cards on the home group's timeline, signed in as an auditor: the "more" menu
 * (share, pin, essence, favourite, report, delete), comments and managing an author.
 */
public class CardActionsTest extends FeedTestBase {

    private GroupStreamPanel main() throws Exception {
        signInXiaoming();
        GroupStreamPanel main = openGroup(HOME);
        assertTrue(waitUntil(() -> hasRow(main, 5001)));
        return main;
    }

    private boolean toasted(String text) {
        return waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private void confirm(String message) {
        assertTrue(waitUntil(() -> dialog(message) != null));
        click(dialog(message).getActionButton());
    }

    @Test
    public void shareFavouriteAndReport() throws Exception {
        GroupStreamPanel main = main();
        menu(main, 5005, "分享");
        assertTrue(waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("推荐一篇文章 "));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("lego=5005"));

        menu(main, 5005, "收藏");
        assertTrue(toasted("收藏成功"));
        menu(main, 5005, "取消收藏");
        assertTrue(toasted("取消收藏成功"));

        menu(main, 5005, "举报");
        confirm("确定要举报吗？");
        assertTrue(toasted("举报成功"));
    }

    @Test
    public void pinIsRefusedWhenFullAndEssenceToggles() throws Exception {
        GroupStreamPanel main = main();
        menu(main, 5003, "置顶");
        assertTrue(toasted("置顶成功"));
        menu(main, 5005, "置顶");
        assertTrue(toasted("置顶成功"));
        assertTrue(waitUntil(() -> !main.canPin));
        menu(main, 5001, "置顶");
        assertTrue(toasted("置顶位已满"));
        menu(main, 5003, "取消置顶");
        assertTrue(toasted("取消置顶成功"));
        menu(main, 5005, "取消置顶");
        assertTrue(toasted("取消置顶成功"));

        menu(main, 5001, "设为精华");
        assertTrue(toasted("设置精华成功"));
        menu(main, 5001, "取消精华");
        assertTrue(toasted("取消精华成功"));

        // A pinned text post is listed in the group header by its text.
        menu(main, 5003, "置顶");
        assertTrue(toasted("置顶成功"));
        openGroup(HOME);
        assertTrue(waitUntil(() -> findText("置顶  周末去爬山") != null));
    }

    @Test
    public void deleteRemovesTheRow() throws Exception {
        long mine = postText(10003, "马上删掉的帖子");
        GroupStreamPanel main = main();
        assertTrue(waitUntil(() -> hasRow(main, mine)));
        menu(main, mine, "删除");
        confirm("确定要删除吗");
        assertTrue(waitUntil(() -> !hasRow(main, mine)));
    }

    private void send(GroupStreamPanel main, String text) {
        CommentInputView input = ViewTools.findFirstOfClass(main, CommentInputView.class);
        ViewTools.findFirstOfClass(input, EditText.class).setText(text);
        for (android.view.View v : ViewTools.findAllOfClass(input, TextView.class)) {
            if ("发送".equals(((TextView) v).getText().toString())) {
                click(v);
            }
        }
    }

    /** The post's comments as the server keeps them. */
    private String comments(long id) {
        try {
            return api("/converse/user/session/by/lego_id", new JSONObject().put("uid", 10003).put("lego_id", id))
                    .getJSONObject("result").getJSONArray("comments").toString();
        } catch (Exception e) {
            return "";
        }
    }

    @Test
    public void commentReplyCopyAndDelete() throws Exception {
        GroupStreamPanel main = main();
        click(textIn(card(main, 5002), "评论"));
        send(main, "好美的晚霞");
        assertTrue(toasted("评论成功"));
        assertTrue(textIn(card(main, 5002), "小明：好美的晚霞") != null);
        assertTrue(waitUntil(() -> comments(5002).contains("好美的晚霞")));
        ShadowToast.reset();

        click(textIn(card(main, 5001), "欢迎欢迎"));
        assertEquals("回复小红:", String.valueOf(ViewTools.findFirstOfClass(main, EditText.class).getHint()));
        send(main, "谢谢");
        assertTrue(toasted("评论成功"));
        assertTrue(textIn(card(main, 5001), "小明 回复 小红：谢谢") != null);
        assertTrue(waitUntil(() -> comments(5001).contains("谢谢")));

        GroupStreamPanel fresh = openGroup(HOME);
        click(textIn(card(fresh, 5002), "好美的晚霞"));
        click("复制");
        assertTrue(toasted("已复制"));
        click(textIn(card(fresh, 5002), "好美的晚霞"));
        click("删除");
        assertTrue(waitUntil(() -> textIn(card(fresh, 5002), "好美的晚霞") == null));
        assertTrue(waitUntil(() -> !comments(5002).contains("好美的晚霞")));
    }

    /** 阿杰 (10005) in the home group as the server keeps him. */
    private JSONObject member() {
        return member(10005);
    }

    private JSONObject member(int uid) {
        try {
            return api("/group/member/status", new JSONObject().put("group", HOME).put("uid", uid)).getJSONObject("result");
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    @Test
    public void auditorManagesAnAuthor() throws Exception {
        GroupStreamPanel main = main();
        View avatar = ViewTools.findFirstOfClass(card(main, 5003), GradientRingView.class);
        boolean active = member().optLong("activated_at") > 0;
        click(avatar);
        click(active ? "取消积极分子" : "设为积极分子");
        assertTrue(waitUntil(() -> (member().optLong("activated_at") > 0) != active));
        assertTrue(toasted("设置成功"));

        click(avatar);
        click("关进小黑屋");
        assertTrue(waitUntil(() -> member().optBoolean("blocked")));
        click(avatar);
        click("放出小黑屋");
        assertTrue(waitUntil(() -> !member().optBoolean("blocked")));
    }

    @Test
    public void auditorKicksAMemberOut() throws Exception {
        int newcomer = api("/user/init", new JSONObject()).getInt("result");
        api("/group/join", new JSONObject().put("uid", newcomer).put("group", HOME));
        long post = postText(newcomer, "新人报到");
        assertTrue(member(newcomer).optLong("created_at") > 0);
        GroupStreamPanel main = main();
        assertTrue(waitUntil(() -> hasRow(main, post)));
        click(ViewTools.findFirstOfClass(card(main, post), GradientRingView.class));
        click("踢出圈子");
        assertTrue(toasted("TA已经被踢出去了"));
        assertEquals(0, member(newcomer).optLong("created_at"));
    }
}
