package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import cn.fenbedex.talkmoment.AppTestBase;
import cn.fenbedex.talkmoment.AppUser;
import cn.fenbedex.talkmoment.DrawerView;
import cn.fenbedex.talkmoment.SplashActivity;

/** Drives the sign-in dialog and the user centre of the started app by their labels. */
public abstract class AccountTestBase extends AppTestBase {

    protected View root() {
        return activity.getWindow().getDecorView();
    }

    protected <T extends View> T find(Class<T> type) {
        return ViewTools.findFirstOfClass(root(), type);
    }

    /** The last view of the type in the activity (the one on the newest page), or null. */
    protected <T extends View> T last(Class<T> type) {
        List<View> views = ViewTools.findAllOfClass(root(), type);
        return views.isEmpty() ? null : type.cast(views.get(views.size() - 1));
    }

    /** The last shown TextView whose text is exactly this. */
    protected TextView text(String label) {
        TextView found = null;
        for (View view : ViewTools.findAllOfClass(root(), TextView.class)) {
            TextView t = (TextView) view;
            if (t.isShown() && label.equals(t.getText().toString())) {
                found = t;
            }
        }
        return found;
    }

    protected void click(String label) {
        assertTrue(label, waitUntil(() -> text(label) != null));
        click(text(label));
    }

    /** Taps the row that holds this label (profile rows). */
    protected void clickRow(String label) {
        assertTrue(label, waitUntil(() -> text(label) != null));
        click((View) text(label).getParent());
    }

    private static long lastClick;

    /** Clicks as a user would: past the app's fast-click guards (SystemClock and 800 ms of real time). */
    protected void click(View view) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        long wait = lastClick + 850 - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        lastClick = System.currentTimeMillis();
        view.performClick();
    }

    protected void type(String hint, String value) {
        for (View view : ViewTools.findAllOfClass(root(), EditText.class)) {
            EditText input = (EditText) view;
            if (input.isShown() && hint.equals(String.valueOf(input.getHint()))) {
                input.setText(value);
            }
        }
    }

    /** Start → (back over the start's sign-in prompt) → drawer opened from the nav icon. */
    protected UserCenterView openUserCentre() {
        assertTrue(waitUntil(() -> find(DrawerView.class) != null && find(DrawerView.class).isShown()));
        if (!UserManager.getInstance().isLogined()) {
            assertTrue(waitUntil(() -> find(LoginView.class) != null));
            activity.onBackPressed();
            assertTrue(waitUntil(() -> find(LoginView.class) == null));
        }
        click(find(TitleBar.class).navIcon);
        assertTrue(waitUntil(() -> find(DrawerView.class).isOpen() && find(UserCenterView.class).isShown()));
        return find(UserCenterView.class);
    }

    /** Drawer → user centre → header (signed out) → sign-in dialog. */
    protected void openLogin() {
        click(openUserCentre().header);
        assertTrue(waitUntil(() -> find(LoginView.class) != null));
    }

    /** Taps 获取验证码 and types the code the stand-in's SMS carries (its seed "vcode"). */
    protected void typeCaptcha(String phone) {
        type("手机号", phone);
        int toasts = ShadowToast.shownToastCount();
        click("获取验证码");
        assertTrue(waitUntil(() -> ShadowToast.shownToastCount() > toasts && ShadowToast.showedToast("验证码已发送")));
        type("验证码", "1234");
    }

    protected void signInByCaptcha(String phone) {
        openLogin();
        click("验证码登录");
        typeCaptcha(phone);
        click("登录");
        assertTrue(waitUntil(() -> UserManager.getInstance().isLogined()));
    }

    /** Confirms the "account changed" prompt, which restarts the app through SplashActivity. */
    protected void restartAfterAccountChange() {
        assertTrue(waitUntil(() -> text("检测到账号变化，请重启应用") != null));
        click("确定");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        launch(new Intent());
    }
}
