package unnamed;

import android.app.Activity;

/**
 * A launch that asks for registration opens the sign-in dialog in 注册 mode.
 */
public class RegisterHelper {

    public static void start(Activity activity) {
        if (!UserManager.getInstance().isLogined()) {
            UserManager.getInstance().showLoginWithCallback(null).setMode(LoginView.MODE_REGISTER);
        }
    }
}
