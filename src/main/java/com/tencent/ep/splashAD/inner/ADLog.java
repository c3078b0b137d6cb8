package com.tencent.ep.splashAD.inner;

import android.util.Log;

/**
 * Logger of the splash ad module. Info and debug lines go to logcat only while {@link #debug} is
 * on (the host turns it on); error lines are always written.
 */
public class ADLog {

    /** Switch for info and debug output; off until the host sets it. */
    public static volatile boolean debug = false;

    public static void debug(String tag, String msg) {
        if (debug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void info(String tag, String msg) {
        if (debug) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
