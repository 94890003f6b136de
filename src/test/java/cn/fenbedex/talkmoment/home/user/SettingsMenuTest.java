package cn.fenbedex.talkmoment.home.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import cn.fenbedex.talkmoment.framework.media.VideoPlayerView;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupView3;

import unnamed.BaseVideoPlayer;
import unnamed.DanmuEditLayer;
import unnamed.FabView;
import unnamed.LoginView;
import unnamed.UserCenterView;
import unnamed.UserManager;
import unnamed.ViewTools;

/**
 * The user centre's 设置 (FansGroupMember): its switches change what their readers do, and 退出登录
 * shows the signed-out user centre, then the next user's header, identifier line and badges.
 */
public class SettingsMenuTest extends FeedTestBase {

    private void openSettings() throws Exception {
        signInXiaoming();
        restartAfterAccountChange();
        openUserCentre();
        clickRow("设置");
        assertTrue(waitUntil(() -> find(FansGroupMember.class) != null && text("退出登录") != null));
    }

    private void flip(String row) {
        click(ViewTools.findFirstOfClass((View) text(row).getParent(), Switch.class));
    }

    private String cover(VideoPlayerView player) throws Exception {
        Field field = VideoPlayerView.class.getDeclaredField("coverUrl");
        field.setAccessible(true);
        return (String) field.get(player);
    }

    private long postVideo() throws Exception {
        String base = System.getProperty("talkmoment.server");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + "/media/video2.mp4"), new ShadowMediaPlayer.MediaInfo(60_000, 50));
        BaseVideoPlayer.skipNetworkCheck = true;
        JSONObject data = new JSONObject().put("title", "封面").put("url", base + "/media/video2.mp4").put("mType", "video")
                .put("cover_img", new JSONObject().put("src", base + "/img/full.png").put("thumb", base + "/img/thumb.png"));
        return postText(10001, new JSONObject().put("type", "video").put("data", data).toString());
    }

    @Test
    public void switchesChangeTheirReaders() throws Exception {
        // on an unmetered network full images are allowed, so only no-image mode asks for the thumb
        ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        openSettings();
        flip("自动播放视频");
        flip("弹幕");
        flip("无图模式");
        activity.onBackPressed();
        activity.onBackPressed();

        long id = postVideo();
        GroupStreamPanel panel = openGroup(HOME);
        VideoPlayerView player = ViewTools.findFirstOfClass(card(panel, id), VideoPlayerView.class);
        assertTrue(cover(player).endsWith("/img/thumb.png"));
        panel.listView.smoothScrollBy(0, 2);
        assertTrue(waitUntil(() -> panel.listView.getScrollState() == 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(BaseVideoPlayer.STATE_IDLE, player.currentState);

        click(ViewTools.findFirstOfClass(last(FansGroupView3.class), FabView.class));
        clickRow("弹幕");
        assertTrue(waitUntil(() -> ShadowToast.showedToast("弹幕功能已关闭")));
        assertTrue(find(DanmuEditLayer.class) == null);
    }

    private List<String> headerTexts() {
        List<String> texts = new ArrayList<>();
        for (View v : ViewTools.findAllOfClass(find(UserCenterView.ProfileHeaderView.class), TextView.class)) {
            if (v.isShown()) {
                texts.add(((TextView) v).getText().toString());
            }
        }
        return texts;
    }

    /** Whether the badge row's badge is granted; null while the row lacks it. */
    private Boolean granted(int badge) {
        LinearLayout row = (LinearLayout) find(HorizontalScrollView.class).getChildAt(0);
        for (int i = 0; i < row.getChildCount(); i++) {
            JSONObject tag = (JSONObject) row.getChildAt(i).getTag();
            if (tag.optInt("id") == badge) {
                return tag.optBoolean("granted");
            }
        }
        return null;
    }

    @Test
    public void signOutShowsSignedOutThenTheNextUser() throws Exception {
        openSettings();
        assertTrue(waitUntil(() -> Collections.frequency(headerTexts(), "小明") == 2 && Boolean.TRUE.equals(granted(4))));
        clickRow("退出登录");
        assertFalse(UserManager.getInstance().isLogined());
        assertTrue(waitUntil(() -> find(FansGroupMember.class) == null));
        assertEquals(Collections.singletonList("点击登录"), headerTexts());

        click(find(UserCenterView.ProfileHeaderView.class));
        assertTrue(waitUntil(() -> find(LoginView.class) != null));
        click("验证码登录");
        typeCaptcha("13800000002");
        click("登录");
        assertTrue(waitUntil(() -> Collections.frequency(headerTexts(), "小红") == 2 && !headerTexts().contains("小明")
                && Boolean.FALSE.equals(granted(4))));
    }
}
