package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;

import cn.fenbedex.talkmoment.WaApplication;

/**
 * 用户的播放与图片设置。
 */
public class AppSettings {

    private static final AppSettings sInstance = new AppSettings();

    public static AppSettings getInstance() {
        return sInstance;
    }

    /** The "auto_play_gif" setting that UserManager keeps; on by default. */
    public boolean isAutoPlay() {
        return new BooleanPreference(WaApplication.appContext, "auto_play_gif", 3, true).getBoolean();
    }

    public boolean isNoImageMode() {
        return new BooleanPreference(WaApplication.appContext, "no_image_mode", 3, false).getBoolean();
    }

    /** Full-size images only on networks that are not metered. */
    public boolean isFullImageAllowed() {
        ConnectivityManager cm = (ConnectivityManager) WaApplication.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null && !cm.isActiveNetworkMetered();
    }

    /** The danmu switch; on by default. */
    public boolean isEnabled() {
        return new BooleanPreference(WaApplication.appContext, "danmu_enabled", 3, true).getBoolean();
    }
}
