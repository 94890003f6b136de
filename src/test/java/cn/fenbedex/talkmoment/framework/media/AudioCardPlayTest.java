package cn.fenbedex.talkmoment.framework.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.support.v7.widget.LinearLayoutManager;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import cn.fenbedex.talkmoment.AppContext;
import cn.fenbedex.talkmoment.AppTestBase;
import cn.fenbedex.talkmoment.AppUser;
import cn.fenbedex.talkmoment.chat.group.ChatGroupPage;
import cn.fenbedex.talkmoment.chat.list.WaAudioCard;
import cn.fenbedex.talkmoment.chat.list.WaChatListView;

import unnamed.ViewTools;

/** Audio cards of a group chat: play, pause, one player at a time, and the return to the app. */
public class AudioCardPlayTest extends AppTestBase {
    static final String GROUP = "7a6b5c4d3e2f1a0b9c8d7e6f5a4b3c2d";

    private String postAudio(String title) throws Exception {
        String url = System.getProperty("talkmoment.server") + "/media/" + title + ".mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(600_000, 50));
        String item = "{\"type\":\"audio\",\"data\":{\"title\":\"" + title + "\",\"url\":\"" + url + "\"}}";
        serverGet("/group/lego/moment/post?uid=" + AppUser.getUserId() + "&group=" + GROUP + "&R=" + Uri.encode(item));
        return url;
    }

    private int audioIndex(WaChatListView list) {
        for (int i = 0; i < list.getAdapter().size(); i++) {
            if ("audio".equals(WaChatListView.cardTypeOf(list.getAdapter().get(i)))) {
                return i + 1 < list.getAdapter().size() ? i : -1;
            }
        }
        return -1;
    }

    private PlayButtonView button(View card) {
        return ViewTools.findFirstOfClass(card, PlayButtonView.class);
    }

    @Test
    public void oneAudioPlaysAtATimeAndResumesOnReturn() throws Exception {
        // Calls in a wrong state throw as on a device (a released card player is rebuilt on play).
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        assertTrue(waitUntil(() -> AppUser.getUserId() != 0));
        serverGet("/group/join?group=" + GROUP + "&uid=" + AppUser.getUserId());
        postAudio("songA");
        postAudio("songB");

        ChatGroupPage page = new ChatGroupPage(activity, GROUP, "游戏开黑", 0);
        AppContext.getInstance().pushPage(page);
        WaChatListView list = page.getMultiChatView().getChatListView();
        assertTrue(waitUntil(() -> audioIndex(list) >= 0));
        ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(audioIndex(list), 0);
        assertTrue(waitUntil(() -> ViewTools.findAllOfClass(page, WaAudioCard.class).size() == 2));
        List<View> cards = ViewTools.findAllOfClass(page, WaAudioCard.class);
        PlayButtonView a = button(cards.get(0)), b = button(cards.get(1));

        a.playButton.performClick();
        assertTrue(waitUntil(() -> a.playing));

        b.playButton.performClick();
        assertTrue(waitUntil(() -> b.playing));
        assertFalse(a.playing);

        b.playButton.performClick();
        assertTrue(waitUntil(() -> !b.playing));
        b.playButton.performClick();
        assertTrue(waitUntil(() -> b.playing));

        // Leaving the app pauses the audio; coming back resumes it.
        ReflectionHelpers.callInstanceMethod(activity, "onPause");
        assertFalse(b.playing);
        ReflectionHelpers.callInstanceMethod(activity, "onResume");
        assertTrue(waitUntil(() -> b.playing));
        assertFalse(a.playing);
        assertEquals(2, ViewTools.findAllOfClass(page, WaAudioCard.class).size());

        // A player error releases b's player; the next tap plays the audio again from its url.
        Object wrapper = ReflectionHelpers.getField(cards.get(1), "mPlayer");
        shadowOf((MediaPlayer) ReflectionHelpers.getField(wrapper, "player")).invokeErrorListener(1, 0);
        assertTrue(waitUntil(() -> !b.playing));
        b.playButton.performClick();
        assertTrue(waitUntil(() -> {
            MediaPlayer player = ReflectionHelpers.getField(wrapper, "player");
            return b.playing && player != null && player.isPlaying();
        }));
    }
}
