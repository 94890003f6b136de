package cn.fenbedex.talkmoment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Vibrator;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import unnamed.AccountTestBase;
import unnamed.MessageNotifier;

/** A new notification while the app is shown rings the message sound, or vibrates when the ring volume is 0. */
public class MessageSoundTest extends AccountTestBase {

    private int serverUnread() throws Exception {
        return serverGet("/notification/user/list?uid=10003&limit=1").getJSONObject("result").getInt("unread");
    }

    /** 小红 likes 小明's post again and the notifier checks the count. */
    private void newLike() throws Exception {
        int before = serverUnread();
        waitUntil(() -> (int) ReflectionHelpers.getField(MessageNotifier.getInstance(), "unreadCount") == before);
        serverGet("/group/lego/unlike?uid=10004&lego_id=5001");
        serverGet("/group/lego/like?uid=10004&lego_id=5001");
        MessageNotifier.getInstance().refresh();
    }

    @Test
    public void newMessageRingsOrVibrates() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 10));
        signInByCaptcha("13800000001");
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        MessageNotifier.getInstance().refresh();

        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        newLike();
        assertTrue(waitUntil(() -> shadowOf(SoundPlayer.getInstance().player).getState() == ShadowMediaPlayer.State.STARTED
                || shadowOf(SoundPlayer.getInstance().player).getState() == ShadowMediaPlayer.State.PLAYBACK_COMPLETED));

        audio.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
        newLike();
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(waitUntil(() -> shadowOf(vibrator).isVibrating()));
    }
}
