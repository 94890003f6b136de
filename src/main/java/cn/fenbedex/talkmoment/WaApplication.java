package cn.fenbedex.talkmoment;

import android.app.Application;
import android.content.Context;

/**
 * The manifest's Application. Its static context fields are one value under the names the code
 * uses; they are set before any activity is built.
 */
public class WaApplication extends Application {
    public static WaApplication instance;
    public static WaApplication sInstance;
    public static Context appContext;
    public static Context context;
    public static Context sContext;

    public static WaApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        sInstance = this;
        appContext = this;
        context = this;
        sContext = this;
    }
}
