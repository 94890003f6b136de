/*
 * Static logger that prefixes each message with the caller's file name, line number and method,
 * read from the stack trace, and passes it to android.util.Log at the chosen level. The enabled
 * flag is checked before any stack capture, so a disabled logger costs only that check. Each
 * public method passes depth 2 and asks for the method name; those without a tag use "WD".
 */
package unnamed;

import android.util.Log;

/**
 * 日志输出类
 */
public final class Logger2 {

    public static boolean enabled = true;

    public static void setEnabled(boolean enabled) {
        Logger2.enabled = enabled;
    }

    /**
     * No public method here uses VERBOSE or WARN.
     */
    private enum Level {
        DEBUG, ERROR, INFO, VERBOSE, WARN
    }


    public static void debug(String log) {

        if (enabled) {
            log("WD", Level.DEBUG, log, 2, true, null);
        }
    }

    public static void debugWithTag(String tag, String log) {
        if (enabled) {
            log(tag, Level.DEBUG, log, 2, true, null);
        }
    }

    public static void error(String log) {

        if (enabled) {
            log("WD", Level.ERROR, log, 2, true, null);
        }
    }

    public static void errorWithTag(String tag, String log) {
        if (enabled) {
            log(tag, Level.ERROR, log, 2, true, null);
        }
    }

    public static void errorWithThrowable(String tag, String msg, Throwable tr) {

        if (enabled) {
            log(tag, Level.ERROR, msg, 2, true, tr);
        }
    }

    public static void infoWithTag(String tag, String log) {
        if (enabled) {
            log(tag, Level.INFO, log, 2, true, null);
        }
    }

    public static void info(String log) {

        if (enabled) {
            log("WD", Level.INFO, log, 2, true, null);
        }
    }

    private static void log(
          String tag, Level level, String msg, int depth, boolean withMethodName, Throwable tr) {

        // Frame 0 is log, frame 1 the public Logger2 method, frame 2 its caller, so log must be
        // reached through exactly one wrapper for depth 2 to name the caller.
        StackTraceElement e = new Throwable().getStackTrace()[depth];

        String fileName = e.getFileName();
        String methodName = e.getMethodName();
        int lineNumber = e.getLineNumber();

        // The file name can be null when the class lacks debug info, and the prefix then shows
        // "null.java".
        if (fileName != null) {

            if (fileName.contains(".java")) {
                fileName = fileName.replace(".java", "");
            }
        }

        String newMsg;
        if (withMethodName) {

            newMsg = String.format("at (%s.java:%d)%s: %s", fileName, lineNumber,
                  methodName, msg);
        } else {
            newMsg = String.format("at (%s.java:%d)%s", fileName, lineNumber, msg);
        }

        // A null tag falls back to "WD".
        String newTag = tag == null ? "WD" : tag;

        switch (level) {
            case DEBUG:
                if (tr == null) {
                    Log.d(newTag, newMsg);
                } else {
                    Log.d(newTag, newMsg, tr);
                }
                break;
            case ERROR:
                if (tr == null) {
                    Log.e(newTag, newMsg);
                } else {
                    Log.e(newTag, newMsg, tr);
                }
                break;
            case INFO:
                if (tr == null) {
                    Log.i(newTag, newMsg);
                } else {
                    Log.i(newTag, newMsg, tr);
                }
                break;
            case VERBOSE:
                if (tr == null) {
                    Log.v(newTag, newMsg);
                } else {
                    Log.v(newTag, newMsg, tr);
                }
                break;
            case WARN:
                if (tr == null) {
                    Log.w(newTag, newMsg);
                } else {
                    Log.w(newTag, newMsg, tr);
                }
                break;
        }
    }
}
