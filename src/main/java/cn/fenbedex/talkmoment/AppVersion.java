package cn.fenbedex.talkmoment;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The installed package's version name and code.
 */
public class AppVersion {

    private static PackageInfo packageInfo() {
        try {
            return WaApplication.context.getPackageManager().getPackageInfo(WaApplication.context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return null;
        }
    }

    public static String getVersionName() {
        PackageInfo info = packageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode() {
        PackageInfo info = packageInfo();
        return info == null ? 0 : info.versionCode;
    }
}
