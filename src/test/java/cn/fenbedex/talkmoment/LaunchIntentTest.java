package cn.fenbedex.talkmoment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Launch intents: a copied link within five minutes and a deep link open their group. */
public class LaunchIntentTest extends AppTestBase {
    static final String SERVICE = "be7a79f45b997cf612fd0ab73c85a5b7";
    static final String SERVICE_TEXT = "使用中遇到问题，在这里反馈";

    private void copy(String text) {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("link", text));
    }

    @Test
    public void copiedAndDeepLinksOpenTheirGroup() {
        copy("talkmoment:?group=" + SERVICE + "&time=" + (System.currentTimeMillis() - 6 * 60 * 1000));
        launch(new Intent());
        assertTrue(waitUntil(() -> findText("聊点大家庭") != null));
        assertFalse(AppContext.getInstance().hasOpenPages());

        copy("talkmoment:?group=" + SERVICE + "&time=" + System.currentTimeMillis());
        launch(new Intent());
        assertTrue(waitUntil(() -> findText(SERVICE_TEXT) != null));

        copy("");
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("talkmoment://link.example/?group=" + SERVICE)));
        assertTrue(waitUntil(() -> findText(SERVICE_TEXT) != null));
    }
}
