package unnamed;

import android.app.Activity;

/**
 * A launch that asks for registration opens the sign-in page, where a new phone number is
 * registered on its first sign-in.
 */
public class RegisterHelper {

    public static void start(Activity activity) {
        if (!UserManager.getInstance().isLogined()) {
            UserManager.getInstance().showLoginPage();
        }
    }
}
