package cn.fenbedex.talkmoment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;

import cn.fenbedex.talkmoment.home.user.UserPage;

import unnamed.UserManager;
import unnamed.ViewTools;

/** After an account change, a user with a profile is greeted and the button opens the user page. */
public class AccountGreetingTest extends AppTestBase {

    @Test
    public void changedAccountIsGreeted() {
        UserManager.getInstance().clearNewUser();
        UserManager.getInstance().setSynced(true);
        launch(new Intent());
        assertTrue(waitUntil(() -> findText("今晚月色好美") != null));
        findText("确定").performClick();
        assertNotNull(ViewTools.findFirstOfClass(activity.getWindow().getDecorView(), UserPage.class));
    }
}
