package unnamed;

import android.content.Context;
import android.provider.Settings;

/**
 * The session of an account signed in through a third-party platform (see LoginManager). Its uid
 * takes precedence over the stored user id while the session lasts.
 */
public class AccountSession {
    private static AccountSession instance;

    private int userId;
    private String platform;
    private String openId;

    public static AccountSession getInstance() {
        if (instance == null) {
            instance = new AccountSession();
        }
        return instance;
    }

    public int getUserId() {
        return userId;
    }

    public void start(String platform, String openId, int userId) {
        this.platform = platform;
        this.openId = openId;
        this.userId = userId;
    }

    public String getPlatform() {
        return platform;
    }

    public void clear() {
        platform = null;
        openId = null;
        userId = 0;
    }

    /** The analytics device id reported with the device info. */
    public static String getUmengInfo(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
