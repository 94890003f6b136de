package cn.fenbedex.talkmoment.home.user.fansgroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.fenbedex.talkmoment.AppUser;
import cn.fenbedex.talkmoment.WaPictureSelectActivity;
import cn.fenbedex.talkmoment.chat.list.WaChatListView;
import cn.fenbedex.talkmoment.chat.search.GroupChatSearchView;
import cn.fenbedex.talkmoment.framework.share.ShareMenuItem;
import cn.fenbedex.talkmoment.home.SwitchItemView;
import cn.fenbedex.talkmoment.home.user.FeedTestBase;

import unnamed.EditDialog;
import unnamed.EventBus2;
import unnamed.SelectEvent;
import unnamed.TitleBar;
import unnamed.UserManager;
import unnamed.ViewTools;

/** Fan groups from the started app against the stand-in server. */
public class FansGroupTest extends FeedTestBase {
    static final String SERVICE = "be7a79f45b997cf612fd0ab73c85a5b7";
    static final String PRIVATE = "3f2c1e0a9b8d7c6e5f4a3b2c1d0e9f8a";

    private final FansGroupManager manager = FansGroupManager.getInstance();

    private JSONObject group(String id) {
        try {
            return serverGet("/group/get?group=" + id + "&uid=" + AppUser.getUid());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Sets 小明's membership on the server, so each test starts the same in a shared server. */
    static void xiaoming(String action, String group) throws Exception {
        serverGet("/group/" + action + "?group=" + group + "&uid=10003&visibility_code=8888");
    }

    private boolean toasted(String text) {
        return waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private void typeInDialog(String value) {
        ViewTools.findFirstOfClass(find(EditDialog.class), EditText.class).setText(value);
        click(find(EditDialog.class).getActionButton());
    }

    @Test
    public void homeScreenShowsTheGroupHeaderFromTheServer() {
        JSONObject home = group(HOME);
        assertTrue(waitUntil(() -> findText(home.optString("desc")) != null));
        assertTrue(waitUntil(() -> findText("成员  " + home.optInt("size")) != null));
        assertTrue(findText("内容 " + home.optInt("total")) != null);
    }

    @Test
    public void joinButtonJoinsAPublicGroup() throws Exception {
        xiaoming("leave", GAMES);
        signInXiaoming();
        FansGroupView3 page = openGroupPage(GAMES);
        click(ViewTools.findFirstOfClass(page, FansGroupView3.JoinButton.class));
        assertTrue(toasted("加入成功~"));
        assertTrue(group(GAMES).getBoolean("joined"));
    }

    @Test
    public void privateGroupAsksForItsCode() throws Exception {
        xiaoming("leave", PRIVATE);
        signInXiaoming();
        FansGroupView3 page = openGroupPage(PRIVATE);
        click(ViewTools.findFirstOfClass(page, FansGroupView3.JoinButton.class));
        assertTrue(waitUntil(() -> find(EditDialog.class) != null));
        typeInDialog("0000");
        assertTrue(toasted("圈子暗号错误"));
        assertFalse(group(PRIVATE).getBoolean("joined"));
        typeInDialog("8888");
        assertTrue(toasted("加入成功~"));
        assertTrue(group(PRIVATE).getBoolean("joined"));
    }

    @Test
    public void hostEditsTheIntro() throws Exception {
        signInByCaptcha("13800000002");
        manager.enterGroupByHost(activity, AppUser.getUid(), new FansGroupConfig());
        click("这个圈子还没有简介");
        typeInDialog("小红的新简介");
        assertTrue(waitUntil(() -> text("小红的新简介") != null));
        AtomicReference<FansGroupModel> mine = new AtomicReference<>();
        manager.getMyGroup(mine::set);
        assertTrue(waitUntil(() -> mine.get() != null));
        assertTrue(waitUntil(() -> "小红的新简介".equals(group(mine.get().groupId).optString("desc"))));
    }

    @Test
    public void hostChangesTheCoverWithAPickedPicture() throws Exception {
        signInByCaptcha("13800000002");
        JSONObject home = group(HOME);
        manager.enterGroupByHost(activity, AppUser.getUid(), new FansGroupConfig());
        assertTrue(waitUntil(() -> text("这个圈子还没有简介") != null));
        File picture = File.createTempFile("cover", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> images = new ArrayList<>();
        images.add(picture.getPath());
        EventBus2.getInstance().post(new SelectEvent(WaPictureSelectActivity.TYPE_COVER_IMAGE, images));
        AtomicReference<FansGroupModel> mine = new AtomicReference<>();
        manager.getMyGroup(mine::set);
        assertTrue(waitUntil(() -> mine.get() != null && group(mine.get().groupId).optString("background").contains("/files/")));
        // The header shows the picked picture as it is (40x20), not a square stand-in.
        ImageView cover = (ImageView) last(FansGroupView2.class).getChildAt(0);
        assertTrue(waitUntil(() -> cover.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth() > ((BitmapDrawable) cover.getDrawable()).getBitmap().getHeight()));

        // The home's 聊点圈 header beneath, which can't edit, leaves its group's pictures as they were.
        assertEquals(home.optString("background"), group(HOME).optString("background"));
        assertEquals(home.optString("avatar"), group(HOME).optString("avatar"));

        // A new avatar of the host leaves the group's header image as it is.
        Drawable shown = cover.getDrawable();
        UserManager.getInstance().updateAvatar("/img/avatar10005.png");
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(shown, cover.getDrawable());
    }

    @Test
    public void notifySwitchIsSavedOrRolledBack() throws Exception {
        xiaoming("join", SERVICE);
        xiaoming("leave", GAMES);
        signInXiaoming();
        SwitchItemView member = ViewTools.findFirstOfClass(openGroupPage(SERVICE), SwitchItemView.class);
        boolean on = !member.getSwitch().isChecked();
        member.getSwitch().setChecked(on);
        assertTrue(waitUntil(() -> group(SERVICE).optInt("subscribe") == (on ? 1 : 0)));

        SwitchItemView stranger = ViewTools.findFirstOfClass(openGroupPage(GAMES), SwitchItemView.class);
        stranger.getSwitch().setChecked(true);
        assertTrue(waitUntil(() -> !stranger.getSwitch().isChecked()));
    }

    @Test
    public void discoveryListsLoad() {
        AtomicReference<ArrayList<WaFansGroupPage.GroupClassify>> classes = new AtomicReference<>();
        FansGroupManager.loadCategoriesWithGroups(classes::set);
        assertTrue(waitUntil(() -> classes.get() != null && !classes.get().isEmpty()));

        AtomicReference<Object> categories = new AtomicReference<>();
        manager.joinGroup(categories::set);
        assertTrue(waitUntil(() -> categories.get() != null));
        WaFansGroupPage.CategoryInfo first = ((ArrayList<WaFansGroupPage.CategoryInfo>) categories.get()).get(0);

        AtomicReference<ArrayList<FansGroupModel>> byCategory = new AtomicReference<>();
        FansGroupManager.loadGroupsByCategory(first.categoryId, 0, byCategory::set);
        assertTrue(waitUntil(() -> byCategory.get() != null && !byCategory.get().isEmpty()));

        AtomicReference<ArrayList<FansGroupModel>> found = new AtomicReference<>();
        FansGroupManager.searchGroups("游戏", found::set);
        assertTrue(waitUntil(() -> found.get() != null));
        assertEquals(GAMES, found.get().get(0).groupId);
    }

    @Test
    public void titleBarSearchFindsThePostsOfThisGroup() throws Exception {
        long inGames = postText(10005, GAMES, "周五晚上开黑约起来");
        postText(10005, HOME, "周五晚上开黑约起来");
        click(ViewTools.findFirstOfClass(openGroupPage(GAMES), TitleBar.class).searchIcon);
        assertTrue(waitUntil(() -> find(GroupChatSearchView.class) != null));
        type("搜索圈内内容", "开黑约起来");
        click("搜索");
        WaChatListView results = ViewTools.findFirstOfClass(find(GroupChatSearchView.class), WaChatListView.class);
        assertTrue(waitUntil(() -> results.getAdapter().size() > 0));
        assertEquals(1, results.getAdapter().size());
        assertEquals(inGames, results.getAdapter().get(0).legoInfo.getLegoId());
    }

    @Test
    public void titleBarShareCopiesTheGroupLink() {
        click(ViewTools.findFirstOfClass(openGroupPage(HOME), TitleBar.class).moreIcon);
        assertTrue(waitUntil(() -> find(FansGroupShareView.class) != null));
        for (View item : ViewTools.findAllOfClass(find(FansGroupShareView.class), ShareMenuItem.class)) {
            if ("复制链接".equals(((ShareMenuItem) item).getTitle())) {
                click(item);
            }
        }
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("group=" + HOME));
    }
}
