package cn.fenbedex.talkmoment.home.user.fans.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.fenbedex.talkmoment.AppUser;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaRecycleView;
import cn.fenbedex.talkmoment.home.SwitchItemView;
import cn.fenbedex.talkmoment.home.user.FeedTestBase;
import cn.fenbedex.talkmoment.home.user.fans.detail.member.AllMembersPage;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupManager;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupView3;
import cn.fenbedex.talkmoment.home.user.fansgroup.WaSelfFansGroupListItemView;
import cn.fenbedex.talkmoment.home.user.fansgroup.fansgrouplist.FansGroupListPage;

import unnamed.ConfirmDialog;
import unnamed.InputDialog;
import unnamed.TitleBar;
import unnamed.ViewTools;

/** The group profile page reached from a group page's settings icon. */
public class FansGroupProfileTest extends FeedTestBase {
    static final String SERVICE = "be7a79f45b997cf612fd0ab73c85a5b7";

    private List<View> pages() {
        return ViewTools.findAllOfClass(root(), FansGroupView3.class);
    }

    /** Opens the group's page as a link does, then its profile by the settings icon. */
    private FansDetailLayout openProfile(String group) {
        click(ViewTools.findFirstOfClass(openGroupPage(group), TitleBar.class).settingsIcon);
        assertTrue(waitUntil(() -> find(FansDetailLayout.class) != null));
        return find(FansDetailLayout.class);
    }

    private JSONObject group(String id) {
        try {
            return serverGet("/group/get?group=" + id + "&uid=" + AppUser.getUid());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private SwitchItemView switchRow(View root, String name) {
        for (View row : ViewTools.findAllOfClass(root, SwitchItemView.class)) {
            if (textIn(row, name) != null) {
                return (SwitchItemView) row;
            }
        }
        throw new AssertionError(name);
    }

    @Test
    public void profileShowsTopicsMembersAndMenu() throws Exception {
        for (int i = 0; i < 21; i++) {
            api("/group/post", new JSONObject().put("founder_uid", 10001).put("name", "跑团" + i).put("desc", "d"));
            Thread.sleep(2);
        }
        for (int i = 0; i < 53; i++) {
            serverGet("/group/join?group=" + HOME + "&uid=" + serverGet("/user/init").getLong("result"));
        }
        signInXiaoming();
        FansDetailLayout profile = openProfile(HOME);
        assertTrue(waitUntil(() -> textIn(profile, "积极分子") != null && textIn(profile, "阿杰") != null));
        assertTrue(textIn(profile, "邀请成员") != null && textIn(profile, "全体成员") != null);

        View chip = ViewTools.findFirstOfClass(profile, TopicChipView.class);
        click(chip);
        assertTrue(waitUntil(() -> "该标签榜单成员未达到3人以上".equals(ShadowToast.getTextOfLatestToast())));

        clickRow("全体成员");
        assertTrue(waitUntil(() -> find(AllMembersPage.class) != null && textIn(find(AllMembersPage.class), "小红") != null));
        assertEquals(57, ((ViewGroup) ViewTools.findFirstOfClass(find(AllMembersPage.class), ScrollView.class).getChildAt(0)).getChildCount());

        // The host's 22 groups come in two pages; the second brings the oldest, 聊点圈, and a tap opens it.
        clickRow("TA加入的圈子");
        assertTrue(waitUntil(() -> find(FansGroupListPage.class) != null && textIn(find(FansGroupListPage.class), "跑团20") != null));
        WaRecycleView<?> list = ViewTools.findFirstOfClass(find(FansGroupListPage.class), WaRecycleView.class);
        assertTrue(waitUntil(() -> {
            list.scrollBy(0, 10000);
            return textIn(list, "聊点圈") != null;
        }));
        assertEquals(22, list.getAdapter().size());
        int before = pages().size();
        click(ViewTools.findAllOfClass(list, WaSelfFansGroupListItemView.class).stream().filter(v -> textIn(v, "聊点圈") != null).findFirst().get());
        assertTrue(waitUntil(() -> pages().size() > before));
    }

    @Test
    public void menuSetsSpecialFollowAndLeavesTheGroup() throws Exception {
        serverGet("/group/join?group=" + SERVICE + "&uid=10003");
        signInXiaoming();
        FansDetailLayout profile = openProfile(SERVICE);
        assertTrue(waitUntil(() -> textIn(profile, "特别关注") != null));
        switchRow(profile, "特别关注").getSwitch().setChecked(true);
        assertTrue(waitUntil(() -> group(SERVICE).optLong("topped_at") > 0));

        clickRow("退出圈子");
        assertTrue(waitUntil(() -> text("确认退出圈子吗?") != null));
        for (View dialog : ViewTools.findAllOfClass(root(), ConfirmDialog.class)) {
            if (textIn(dialog, "确认退出圈子吗?") != null) {
                click(((ConfirmDialog) dialog).getActionButton());
            }
        }
        assertTrue(waitUntil(() -> "退出成功".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(waitUntil(() -> !profile.isShown() && text("加入") != null));
        assertTrue(!group(SERVICE).optBoolean("joined"));
    }

    @Test
    public void anAuditorMakesTheGroupPrivateWithACode() throws Exception {
        signInXiaoming();
        FansDetailLayout profile = openProfile(HOME);
        assertTrue(waitUntil(() -> textIn(profile, "公开圈子") != null));
        try {
            switchRow(profile, "公开圈子").getSwitch().setChecked(false);
            assertTrue(waitUntil(() -> "PRIVATE".equals(group(HOME).optString("visibility")) && text("设置暗号") != null));
            clickRow("设置暗号");
            assertTrue(waitUntil(() -> find(InputDialog.class) != null));
            ViewTools.findFirstOfClass(find(InputDialog.class), EditText.class).setText("6666");
            click(find(InputDialog.class).getActionButton());
            assertTrue(waitUntil(() -> "暗号设置成功".equals(ShadowToast.getTextOfLatestToast())));
            assertTrue("6666".equals(group(HOME).optString("visibility_code")));
        } finally {
            serverGet("/group/visibility/put?uid=10003&visibility=PUBLIC&group=" + HOME);
        }
    }

    @Test
    public void aMemberClaimsAnOpenAdminSlot() throws Exception {
        serverGet("/group/auditor/leave?group=" + GAMES + "&auditor_uid=10003");
        signInXiaoming();
        FansGroupManager.getInstance().joinGroupWithCode(o -> { }, GAMES, "");
        assertTrue(waitUntil(() -> group(GAMES).optBoolean("joined")));
        FansDetailLayout profile = openProfile(GAMES);
        assertTrue(waitUntil(() -> textIn(profile, "抢位") != null));
        click(textIn(profile, "抢位"));
        assertTrue(waitUntil(() -> group(GAMES).optBoolean("audited")));

        activity.onBackPressed();
        FansDetailLayout again = openProfile(GAMES);
        assertTrue(waitUntil(() -> textIn(again, "退出管理员") != null));
        clickRow("退出管理员");
        assertTrue(waitUntil(() -> text("确认退出管理员吗?") != null));
        for (View dialog : ViewTools.findAllOfClass(root(), ConfirmDialog.class)) {
            if (textIn(dialog, "确认退出管理员吗?") != null) {
                click(((ConfirmDialog) dialog).getActionButton());
            }
        }
        assertTrue(waitUntil(() -> !group(GAMES).optBoolean("audited")));
    }
}
