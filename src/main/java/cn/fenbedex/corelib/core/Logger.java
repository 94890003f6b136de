package cn.fenbedex.corelib.core;

import android.util.Log;

/**
 * Log output under the default tag "WD", or under a given tag.
 */
public final class Logger {

    private static final String TAG = "WD";

    private static final Logger instance = new Logger();

    public static Logger getInstance() {
        return instance;
    }

    /**
     * Writes one entry of the session log.
     */
    public void print(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void log(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void log(Exception e) {
        Log.w(TAG, String.valueOf(e), e);
    }

    public static void logWithTag(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
