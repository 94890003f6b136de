package cn.fenbedex.talkmoment.card_feature.talk.group_notification.detail;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.fenbedex.talkmoment.AppContext;
import cn.fenbedex.talkmoment.home.user.FeedTestBase;

import cn.fenbedex.talkmoment.home.user.fansgroup.CommentInputView;
import unnamed.ViewTools;

/** A post's detail page (as a notification opens it): comment, reply, delete one's own comment. */
public class PostDetailTest extends FeedTestBase {

    private void send(GroupNotificationDetailView page, String text) {
        CommentInputView input = ViewTools.findFirstOfClass(page, CommentInputView.class);
        ViewTools.findFirstOfClass(input, EditText.class).setText(text);
        for (View v : ViewTools.findAllOfClass(input, TextView.class)) {
            if ("发送".equals(((TextView) v).getText().toString())) {
                click(v);
            }
        }
    }

    private boolean toasted(String text) {
        return waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void commentReplyAndDeleteOnTheDetailPage() throws Exception {
        signInXiaoming();
        GroupNotificationDetailView page = new GroupNotificationDetailView(activity, 5001L, false);
        AppContext.getInstance().showPopup(page);
        assertTrue(waitUntil(() -> textIn(page, "欢迎欢迎") != null));

        click(textIn(page, "评论"));
        send(page, "详情页的评论");
        assertTrue(toasted("评论成功"));
        assertTrue(waitUntil(() -> textIn(page, "小明：详情页的评论") != null));

        click(textIn(page, "欢迎欢迎"));
        assertTrue(waitUntil(() -> "回复小红:".equals(String.valueOf(ViewTools.findFirstOfClass(page, EditText.class).getHint()))));
        send(page, "详情页的回复");
        assertTrue(toasted("评论成功"));
        assertTrue(waitUntil(() -> textIn(page, "小明 回复 小红：详情页的回复") != null));
        // The next text, with no comment tapped, is a comment again, not another reply.
        send(page, "详情页的第二条评论");
        assertTrue(waitUntil(() -> textIn(page, "小明：详情页的第二条评论") != null));

        // The page knows the fresh comment as one's own: it may be deleted at once.
        click(textIn(page, "详情页的评论"));
        click("删除");
        assertTrue(waitUntil(() -> textIn(page, "详情页的评论") == null));
        JSONObject lego = api("/converse/user/session/by/lego_id", new JSONObject().put("uid", 10003).put("lego_id", 5001));
        assertFalse(lego.toString().contains("详情页的评论"));
        assertTrue(lego.toString().contains("详情页的回复"));
    }
}
