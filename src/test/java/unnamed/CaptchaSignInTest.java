package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Sign in by captcha as 小明: the user centre shows his name and 聊豆; the uid changed from the
 * guest's, so the app asks for a restart, after which he is still signed in.
 */
public class CaptchaSignInTest extends AccountTestBase {

    @Test
    public void captchaSignInShowsUserAndAccountChange() {
        signInByCaptcha("13800000001");
        assertEquals(10003, UserManager.getInstance().getUserId());
        UserCenterView centre = find(UserCenterView.class);
        assertTrue(waitUntil(() -> centre.getTotalBean() >= 0 && text(String.valueOf(centre.getTotalBean())) != null));
        assertTrue(text("小明") != null);

        restartAfterAccountChange();
        assertTrue(UserManager.getInstance().isLogined());
        UserCenterView again = openUserCentre();
        assertTrue(waitUntil(() -> text("小明") != null && again.getTotalBean() >= 0
                && text(String.valueOf(again.getTotalBean())) != null));
    }
}
