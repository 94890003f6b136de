package cn.fenbedex.talkmoment.card_feature.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import cn.fenbedex.talkmoment.card_feature.talk.group_notification.detail.GroupNotificationDetailView;
import cn.fenbedex.talkmoment.card_feature.talk.group_notification.detail.WaGroupNotificationRecycleItemView;

import unnamed.AccountTestBase;
import unnamed.ViewTools;
import unnamed.WaTitleBar;

/** 消息中心: talks pinned first then newest first, 全部标为已读, a notification card opens its list and a post. */
public class MessageCentreTest extends AccountTestBase {
    static final String HOME = "497189206bbead2ef2c057f2f8faf4aa";

    private WaTalkListView centre() {
        return ViewTools.findFirstOfClass(root(), WaTalkListView.class);
    }

    private List<WaTalkModel> talks() {
        List<WaTalkModel> talks = new ArrayList<>();
        for (View item : ViewTools.findAllOfClass(centre(), WaTalkItem.class)) {
            talks.add(((WaTalkItem) item).getModel());
        }
        return talks;
    }

    private TalkCardView card(String title) {
        for (View v : ViewTools.findAllOfClass(centre(), TalkCardView.class)) {
            if (v.isShown() && ViewTools.getTextOf(v).contains(title)) {
                return (TalkCardView) v;
            }
        }
        return null;
    }

    @Test
    public void listsTalksMarksAllReadAndOpensNotifications() throws Exception {
        // 小红 likes 小明's post again: a fresh unread like.
        serverGet("/group/lego/unlike?uid=10004&lego_id=5001");
        serverGet("/group/lego/like?uid=10004&lego_id=5001");
        signInByCaptcha("13800000001");
        // The home group's talk is pinned on this device although the system talk is newer.
        WaTalkModel pinned = new WaTalkModel();
        pinned.mRoomId = HOME;
        pinned.mType = 5;
        pinned.mIsTop = true;
        pinned.save();

        clickRow("消息中心");
        assertTrue(waitUntil(() -> centre() != null && talks().size() >= 2));
        List<WaTalkModel> talks = talks();
        assertEquals(HOME, talks.get(0).mRoomId);
        for (int i = 2; i < talks.size(); i++) {
            assertTrue(talks.get(i - 1).mLastUpdateTime >= talks.get(i).mLastUpdateTime);
        }
        assertTrue(waitUntil(() -> card("赞") != null && card("赞").getNum() > 0));

        click(ViewTools.findAllOfClass(ViewTools.findFirstOfClass(centre(), WaTitleBar.class), ImageView.class).get(1)); // 更多
        click("全部标为已读");
        assertTrue(waitUntil(() -> card("赞").getNum() == 0));
        assertTrue(WaTalkModel.query(HOME, 5).get(0).mReadTime > 0);
        assertTrue(WaTalkModel.query("notification_8", 8).get(0).mReadTime > 0);

        // The likes card lists who liked which post; the row opens the post's detail page.
        click(card("赞"));
        assertTrue(waitUntil(() -> find(WaGroupNotificationRecycleItemView.class) != null));
        assertEquals("group_lego_like", find(WaGroupNotificationRecycleItemView.class).getModel().type);
        String post = find(WaGroupNotificationRecycleItemView.class).getModel().content;
        assertTrue(waitUntil(() -> text(post) != null));
        assertTrue(text("小红") != null && text("赞了你的帖子") != null);
        click(text(post));
        assertTrue(waitUntil(() -> find(GroupNotificationDetailView.class) != null));
    }

    @Test
    public void commentRowShowsThePostAndTheComment() throws Exception {
        serverGet("/arena/room/lego/comment/post?uid=10004&lego_id=5001&content=%E5%86%99%E5%BE%97%E7%9C%9F%E5%A5%BD");
        signInByCaptcha("13800000001");
        clickRow("消息中心");
        assertTrue(waitUntil(() -> centre() != null && card("评论") != null));
        click(card("评论"));
        assertTrue(waitUntil(() -> find(WaGroupNotificationRecycleItemView.class) != null));
        String row = ViewTools.getTextOf(find(WaGroupNotificationRecycleItemView.class));
        assertTrue(row, row.contains("大家好，欢迎来到聊点圈！") && row.contains("评论内容：写得真好"));
    }
}
