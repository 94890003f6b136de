package cn.fenbedex.talkmoment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

import cn.fenbedex.talkmoment.home.user.UserPage;

import unnamed.UserManager;
import unnamed.ViewTools;

/**
 * Account change: another uid while signed in brings the restart prompt (back keeps it, its button
 * restarts through the splash); the next start greets the user and opens the user page.
 */
public class AccountChangeTest extends AppTestBase {

    @Test
    public void promptRestartsThenTheUserIsGreeted() {
        UserManager users = UserManager.getInstance();
        assertTrue(waitUntil(() -> AppUser.getUid() != 0));
        users.clearNewUser();
        users.setLogined(true);
        users.setLoginedByAction(true);
        users.setUserId(AppUser.getUid() + 1000, false);
        assertTrue(waitUntil(() -> findText("检测到账号变化，请重启应用") != null));
        activity.onBackPressed();
        assertNotNull(findText("检测到账号变化，请重启应用"));
        findText("确定").performClick();
        assertTrue(activity.isFinishing());
        assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        launch(new Intent());
        assertTrue(waitUntil(() -> findText("今晚月色好美") != null));
        findText("确定").performClick();
        assertNotNull(ViewTools.findFirstOfClass(activity.getWindow().getDecorView(), UserPage.class));
    }
}
