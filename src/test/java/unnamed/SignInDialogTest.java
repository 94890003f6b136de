package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;

import cn.fenbedex.talkmoment.DrawerView;

/**
 * The sign-in dialog's QQ entry (the stand-in answers cancelled) and the launch that asks for
 * registration.
 */
public class SignInDialogTest extends AccountTestBase {

    @Test
    public void cancelledQqSignInKeepsTheDialog() {
        openLogin();
        click("QQ登录");
        assertNull(LoginManager.getInstance().getPlatform());
        assertFalse(UserManager.getInstance().isLogined());
        // the same dialog still signs in
        click("验证码登录");
        typeCaptcha("13900000011");
        click("登录");
        assertTrue(waitUntil(() -> UserManager.getInstance().isLogined()));
    }

    @Test
    public void needRegistOpensOneDialogInRegisterMode() {
        launch(new Intent().putExtra("needRegist", true));
        // the home screen's own prompt comes with the group page
        assertTrue(waitUntil(() -> find(DrawerView.class) != null && find(DrawerView.class).isShown()));
        assertEquals(1, ViewTools.findAllOfClass(root(), LoginView.class).size());
        assertEquals("注册", ((TextView) find(LoginView.class).getChildAt(0)).getText().toString());
    }
}
