package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.fenbedex.talkmoment.home.user.profile.ProfileView;

/**
 * Register with phone, password and captcha (the guest keeps its uid), sign out on the profile
 * page a new user is shown, then sign in by password: a wrong one is refused with the server's message.
 */
public class PasswordSignInTest extends AccountTestBase {

    @Test
    public void registerSignOutAndPasswordSignIn() {
        openLogin();
        int guest = UserManager.getInstance().getUserId();
        click("注册");
        typeCaptcha("13900000001");
        type("密码", "secret1");
        click("注册");
        assertTrue(waitUntil(() -> UserManager.getInstance().isLogined()));
        assertEquals(guest, UserManager.getInstance().getUserId());

        // a new user is sent to the own profile page, which offers the sign-out
        assertTrue(waitUntil(() -> find(ProfileView.class) != null && text("退出登录") != null));
        clickRow("退出登录");
        assertFalse(UserManager.getInstance().isLogined());
        clickRow("我投稿的");
        assertTrue(waitUntil(() -> find(LoginView.class) != null));

        type("手机号", "13900000001");
        type("密码", "wrong");
        click("登录");
        assertTrue(waitUntil(() -> ShadowToast.showedToast("密码错误")));
        assertFalse(UserManager.getInstance().isLogined());
        type("密码", "secret1");
        click("登录");
        assertTrue(waitUntil(() -> UserManager.getInstance().isLogined()));
        assertEquals(guest, UserManager.getInstance().getUserId());
    }
}
