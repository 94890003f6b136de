package unnamed;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowSystemClock;

import cn.fenbedex.talkmoment.AppTestBase;

/** Drives the sign-in dialog and the user centre of the started app by their labels. */
public abstract class AccountTestBase extends AppTestBase {

    protected View root() {
        return activity.getWindow().getDecorView();
    }

    protected <T extends View> T find(Class<T> type) {
        return ViewTools.findFirstOfClass(root(), type);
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
        waitUntil(() -> text(label) != null);
        click(text(label));
    }

    /** Taps the row that holds this label (profile rows). */
    protected void clickRow(String label) {
        waitUntil(() -> text(label) != null);
        click((View) text(label).getParent());
    }

    protected void click(View view) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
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

    /** Asks the stand-in server for a captcha, as the SMS would bring it. */
    protected static String vcode(String phone, String action) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("talkmoment.server") + "/user/vcode/get").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(new JSONObject().put("phone", phone).put("action", action).toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("result").get("vcode").toString();
        }
    }

    /** Drawer → user centre → header (logged out) → sign-in dialog. */
    protected void openLogin() {
        waitUntil(() -> find(UserCenterView.class) != null);
        click(find(UserCenterView.class).header);
        waitUntil(() -> find(LoginView.class) != null);
    }

    protected void signInByCaptcha(String phone) throws Exception {
        openLogin();
        click("验证码登录");
        type("手机号", phone);
        type("验证码", vcode(phone, "login"));
        click("登录");
        waitUntil(() -> UserManager.getInstance().isLogined());
    }
}
