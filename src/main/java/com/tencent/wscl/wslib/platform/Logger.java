package com.tencent.wscl.wslib.platform;

import android.util.Log;

import java.io.File;

/**
 * Static logger shared by the whole app: every call goes to logcat through android.util.Log under
 * the tag the caller gives. Debug and verbose lines can be switched off with {@link #init(boolean)};
 * info, warning and error lines are always written.
 */
public class Logger {

    /** Tag used by the forms that take no tag of their own. */
    private static final String DEFAULT_TAG = "Logger";

    /** Debug and verbose output; on until init turns it off. */
    private static volatile boolean debugEnabled = true;

    /**
     * Sets whether debug and verbose lines are written. Info, warning and error lines are not
     * affected.
     */
    public static void init(boolean debug) {
        debugEnabled = debug;
    }

    /** The folder of the file log ({@link FileLog}), or null when it writes no files. */
    public static File getsLogFileFolder() {
        return FileLog.getLogFileFolder();
    }

    public static void v(String tag, String msg) {
        if (debugEnabled) {
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (debugEnabled) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (debugEnabled) {
            Log.d(tag, String.valueOf(msg), tr);
        }
    }

    /**
     * Debug line under the default tag, for callers that give none.
     */
    public static void d(String msg) {
        if (debugEnabled) {
            Log.d(DEFAULT_TAG, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    /**
     * Logs the throwable with its stack trace at info level.
     */
    public static void i(String tag, Throwable tr) {
        Log.i(tag, String.valueOf(tr), tr);
    }

    /**
     * Info line under the default tag, for callers that give none.
     */
    public static void i(String msg) {
        Log.i(DEFAULT_TAG, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * Logs the throwable with its stack trace at error level.
     */
    public static void e(String tag, Throwable tr) {
        Log.e(tag, String.valueOf(tr), tr);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }

    /**
     * Error line under the default tag, for callers that give none.
     */
    public static void e(String msg) {
        Log.e(DEFAULT_TAG, String.valueOf(msg));
    }
}
