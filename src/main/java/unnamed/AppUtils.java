package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

import cn.fenbedex.talkmoment.WaApplication;

/**
 * 应用级工具：图片地址补全、调试判断、首次启动。
 */
public class AppUtils {

    private static final String IMAGE_HOST = "http://image.example";

    /**
     * Completes image addresses from the server: "//host/x" gets "http:", "/x" gets the image host.
     * Full URLs and empty values are returned unchanged.
     */
    public static String resolveUrl(String url) {
        if (url == null || url.isEmpty()) {
            return url;
        }
        if (url.startsWith("//")) {
            return "http:" + url;
        }
        if (url.startsWith("/")) {
            return IMAGE_HOST + url;
        }
        return url;
    }

    public static boolean isDebug() {
        Context context = WaApplication.appContext;
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static String getBaseUrl() {
        return "http://api.service.example/converse/user/session/list";
    }

    /**
     * 首次启动时在桌面创建快捷方式
     */
    public static void onFirstStart(String appName) {
        Context context = WaApplication.appContext;
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null) {
            return;
        }
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, appName);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
        shortcut.putExtra("duplicate", false);
        context.sendBroadcast(shortcut);
    }
}
