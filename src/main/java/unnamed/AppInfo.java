package unnamed;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.corelib.core.utils.DeviceUtils;
import cn.fenbedex.talkmoment.AppVersion;
import cn.fenbedex.talkmoment.WaApplication;

/**
 * What the app reports about itself: channel, version and the device ids used to register a
 * guest. The main activity sets the channel and version at start.
 */
public class AppInfo {
    public static Activity activity;

    private static String channel = "";
    private static String versionName;
    private static int versionCode;

    public static void setChannel(String value) {
        channel = value;
    }

    public static String getChannel() {
        return channel;
    }

    public static void setVersionName(String value) {
        versionName = value;
    }

    public static String getVersionName() {
        return versionName != null ? versionName : AppVersion.getVersionName();
    }

    public static void setVersionCode(int value) {
        versionCode = value;
    }

    public static int getVersionCode() {
        return versionCode != 0 ? versionCode : AppVersion.getVersionCode();
    }

    public static boolean isNewerVersion(int code) {
        return code > getVersionCode();
    }

    /**
     * The device IMEI, "" when the system withholds it.
     */
    public static void requestImei(ResultCallback<String> callback) {
        Context context = activity != null ? activity : WaApplication.context;
        callback.onResult(context == null ? "" : DeviceUtils.getImei(context));
    }

    public static String getMacAddress() {
        try {
            WifiManager wm = (WifiManager) WaApplication.context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm == null ? null : wm.getConnectionInfo();
            return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
        } catch (RuntimeException e) {
            return "";
        }
    }
}
