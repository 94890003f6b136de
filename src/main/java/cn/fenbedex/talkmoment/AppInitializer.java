package cn.fenbedex.talkmoment;

import android.app.Activity;

import unnamed.AppInfo;
import unnamed.DisplayUtil;

/**
 * Start-up work of the main activity, before any view is built: screen metrics, the database and
 * the activity the device-id requests run on.
 */
public class AppInitializer {

    public static void initApp(Activity activity, boolean debug) {
        DisplayUtil.init(activity);
        DatabaseSetup.initDatabase(activity.getApplicationContext());
        AppInfo.activity = activity;
    }
}
