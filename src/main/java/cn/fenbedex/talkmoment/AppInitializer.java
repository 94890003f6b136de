package cn.fenbedex.talkmoment;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import unnamed.AppInfo;
import unnamed.DisplayUtil;
import unnamed.UserManager;

/**
 * Start-up work of the main activity, before any view is built: screen metrics, the database, the
 * activity the device-id requests run on, and the user id (a guest one on the first start).
 */
public class AppInitializer {

    public static void initApp(Activity activity, boolean debug) {
        DisplayUtil.init(activity);
        DatabaseSetup.initDatabase(activity.getApplicationContext());
        AppInfo.activity = activity;
        // A first start registers the device as a guest user; a known user is synced. Posted, so
        // the request carries the tag the activity sets once it is created.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                UserManager.getInstance().initUserId(false, null);
            }
        });
    }
}
