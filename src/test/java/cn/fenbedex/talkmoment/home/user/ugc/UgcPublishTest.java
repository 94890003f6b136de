package cn.fenbedex.talkmoment.home.user.ugc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.fenbedex.talkmoment.chat.list.ImageContentView;
import cn.fenbedex.talkmoment.group.combination.WaGroupStreamCombinationVideoCard;
import cn.fenbedex.talkmoment.home.user.GroupStreamPanel;

import unnamed.FabView;
import unnamed.IconButton;
import unnamed.ViewTools;

/** The group page's publish menu, its editors, drafts and the share-to-groups sheet. */
public class UgcPublishTest extends UgcTestBase {

    @Test
    public void textMomentAppearsInTheTimeline() throws Exception {
        GroupStreamPanel main = compose("文字");
        type("说点什么...", "今天的第一条动态");
        click("发布");
        assertTrue(waitUntil(() -> find(WaShareToGroupView.class) != null));
        JSONObject post = newest(HOME);
        assertEquals("今天的第一条动态", firstText(post));
        long id = post.getLong("id");
        assertTrue(waitUntil(() -> hasRow(main, id) && shows("今天的第一条动态")));
    }

    @Test
    public void emptyTextIsRefused() throws Exception {
        compose("文字");
        long before = newest(HOME).getLong("id");
        click("发布");
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        assertNotNull(find(WaEditUGCView.class));
        assertEquals(before, newest(HOME).getLong("id"));
    }

    @Test
    public void pictureIsCompressedUploadedAndPosted() throws Exception {
        GroupStreamPanel main = compose("图片");
        int before = ViewTools.findAllOfClass(find(WaEditUGCView.class), ImageView.class).size();
        pickPicture();
        assertTrue(waitUntil(() -> ViewTools.findAllOfClass(find(WaEditUGCView.class), ImageView.class).size() == before + 1));
        click("发布");
        assertTrue(waitUntil(() -> find(WaShareToGroupView.class) != null));
        JSONObject post = newest(HOME);
        assertEquals("image", post.getString("type"));
        String src = post.getJSONArray("items").getJSONObject(0).getJSONObject("data").getJSONArray("images").getJSONObject(0).getString("src");
        assertTrue(src, src.startsWith("http"));
        ImageContentView shown = ViewTools.findFirstOfClass(card(main, post.getLong("id")), ImageContentView.class);
        // The card shows the picked picture (black), not a drawn stand-in (no channel under 0x40).
        assertTrue(waitUntil(() -> shown.getDrawable() instanceof TransitionDrawable && ((GlideBitmapDrawable) ((TransitionDrawable)
                shown.getDrawable()).getDrawable(1)).getBitmap().getPixel(20, 15) == Color.BLACK));
    }

    @Test
    public void videoLinkIsPostedAsAVideoCard() throws Exception {
        GroupStreamPanel main = compose("视频");
        String link = System.getProperty("talkmoment.server") + "/media/linked.mp4";
        type("粘贴视频链接", link);
        click("发布");
        assertTrue(waitUntil(() -> find(WaShareToGroupView.class) != null));
        JSONObject post = newest(HOME);
        assertEquals(link, post.getJSONArray("items").getJSONObject(0).getJSONObject("data").getString("video_url"));
        assertNotNull(ViewTools.findFirstOfClass(card(main, post.getLong("id")), WaGroupStreamCombinationVideoCard.class));

        // Edited, it opens in the video editor with its link and stays a video post.
        long id = post.getLong("id");
        menu(main, id, "修改");
        assertTrue(waitUntil(() -> text(link) != null));
        click("发布");
        assertTrue(waitUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast())));
        JSONObject edited = api("/converse/user/session/by/lego_id", new JSONObject().put("uid", 10003).put("lego_id", id))
                .getJSONObject("result").getJSONObject("lego");
        assertEquals("video", edited.getString("type"));
        assertEquals(link, edited.getJSONArray("items").getJSONObject(0).getJSONObject("data").getString("video_url"));
    }

    @Test
    public void postIsSharedToSeveralGroupsAtOnce() throws Exception {
        api("/group/join", new JSONObject().put("uid", 10003).put("group", "7a6b5c4d3e2f1a0b9c8d7e6f5a4b3c2d"));
        compose("文字");
        type("说点什么...", "一起来看看");
        click("发布");
        assertTrue(waitUntil(() -> text("游戏开黑") != null && text("客服中心") != null));
        click((View) text("游戏开黑").getParent());
        click((View) text("客服中心").getParent());
        ShadowToast.reset(); // the post into the home group toasted 投稿成功 already
        click("完成");
        assertTrue(waitUntil(() -> "投稿成功".equals(ShadowToast.getTextOfLatestToast())));
        for (String group : new String[] {"7a6b5c4d3e2f1a0b9c8d7e6f5a4b3c2d", "be7a79f45b997cf612fd0ab73c85a5b7"}) {
            assertEquals("一起来看看", firstText(newest(group)));
        }
    }

    @Test
    public void postLinkIsForwardedToPickedGroups() throws Exception {
        compose("转帖");
        type("粘贴帖子链接", "http://www.service.example/group/card.html?from_uid=10003&lego=5001");
        click("发布");
        assertTrue(waitUntil(() -> text("—— 转发到更多圈子 ——") != null && text("客服中心") != null));
        click((View) text("客服中心").getParent());
        click("完成");
        assertTrue(waitUntil(() -> "投稿成功".equals(ShadowToast.getTextOfLatestToast())));
        JSONObject forwarded = newest("be7a79f45b997cf612fd0ab73c85a5b7");
        assertEquals(firstText(api("/converse/user/session/by/lego_id", new JSONObject().put("uid", 10003).put("lego_id", 5001))
                .getJSONObject("result").getJSONObject("lego")), firstText(forwarded));
    }

    @Test
    public void draftIsSavedAndReopened() throws Exception {
        compose("文字");
        type("说点什么...", "还没想好的草稿");
        click(ViewTools.findFirstOfClass(find(WaEditUGCView.class), IconButton.class));
        assertTrue(waitUntil(() -> find(WaEditUGCView.class) == null));
        tap(find(FabView.class));
        click("草稿箱");
        assertTrue(waitUntil(() -> text("还没想好的草稿") != null));
        click("还没想好的草稿");
        click("发布");
        assertTrue(waitUntil(() -> find(WaShareToGroupView.class) != null));
        assertEquals("还没想好的草稿", firstText(newest(HOME)));
        assertTrue(DraftManager.getInstance().getSortedDrafts().isEmpty());
    }
}
