package cn.fenbedex.talkmoment.framework.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import cn.fenbedex.talkmoment.home.user.FeedTestBase;
import cn.fenbedex.talkmoment.home.user.GroupStreamPanel;

import unnamed.BaseVideoPlayer;
import unnamed.SessionHelper;
import unnamed.ViewTools;

/** A video post whose link goes through /video/lego/link/extract: resolved, cached in SQLite, played, fullscreen and back. */
public class VideoLinkPlayTest extends FeedTestBase {

    @Test
    public void linkResolvesIsCachedAndPlays() throws Exception {
        String video = System.getProperty("talkmoment.server") + "/media/linked.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(60_000, 50));
        String page = "http://www.bilibili.com/video/av1";
        JSONObject data = new JSONObject().put("title", "外链视频").put("url", page)
                .put("video_url", video).put("mType", "web_url");
        long id = postText(10001, new JSONObject().put("type", "video").put("data", data).toString());
        BaseVideoPlayer.skipNetworkCheck = false;

        GroupStreamPanel panel = openGroup(HOME);
        VideoPlayerView player = ViewTools.findFirstOfClass(card(panel, id), VideoPlayerView.class);
        assertNotNull(player);

        // The post's link is resolved by the server to the file, kept in memory and stored (cached five minutes) in SQLite.
        assertTrue(waitUntil(() -> MediaLinkCache.getInstance().resolvedLinks.get(page) != null));
        assertEquals(video, MediaLinkCache.getInstance().resolvedLinks.get(page).sourceUrl);
        assertEquals(video, WaMediaDataEntity.queryByUrl(page).get(0).mVideoUrl);
        MediaLinkCache.getInstance().clearCache();
        assertEquals(video, MediaLinkCache.getInstance().resolve(page, null, true, id).sourceUrl);

        // Off Wi-Fi a tap on start asks once; 继续播放 plays.
        click(player.startButton);
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() != null));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitUntil(() -> player.currentState == BaseVideoPlayer.STATE_PLAYING));
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        player.fullscreenButton.performClick();
        assertTrue(waitUntil(() -> ((VideoPlayerView) SessionHelper.getCurrentPlayer()).isFullscreen()));
        activity.onBackPressed();
        assertTrue(waitUntil(() -> !((VideoPlayerView) SessionHelper.getCurrentPlayer()).isFullscreen()));
        assertFalse(activity.isFinishing());
    }
}
