package cn.fenbedex.talkmoment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.net.URLEncoder;

import org.junit.Test;

import unnamed.BooleanPreference;

/** Update check: a newer version on the server shows "更新提示" once; its button opens the download. */
public class UpdateCheckTest extends AppTestBase {

    @Test
    public void newerVersionIsOfferedOnce() throws Exception {
        serverGet("/versions/put?channel=official&version_code=99&des=" + URLEncoder.encode("新版本", "UTF-8")
                + "&download_url=http://127.0.0.1/app.apk");
        try {
            launch(new Intent());
            assertTrue(waitUntil(() -> findText("更新提示") != null));
            assertTrue(findText("新版本") != null);
            findText("确定").performClick();
            Intent download = shadowOf(activity).getNextStartedActivity();
            assertEquals("http://127.0.0.1/app.apk", download.getDataString());

            BooleanPreference lastCheck = new BooleanPreference(activity, "last_update_time", 2, 0L);
            long firstCheck = lastCheck.getLong();
            launch(new Intent());
            assertTrue(waitUntil(() -> lastCheck.getLong() > firstCheck));
            assertNull(findText("更新提示"));
        } finally {
            serverGet("/versions/put?channel=official&version_code=0");
        }
    }
}
