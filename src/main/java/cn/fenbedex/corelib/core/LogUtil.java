package cn.fenbedex.corelib.core;

import android.util.Log;

public final class LogUtil {

    private static final String TAG = "WD";

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
