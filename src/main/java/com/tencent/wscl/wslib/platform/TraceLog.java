package com.tencent.wscl.wslib.platform;

import android.util.Log;

/**
 * Trace of the start-up, login and sync flows: each line is written to logcat at info level under
 * the one tag "TraceLog", so the whole flow can be read in order with a single filter. Callers put
 * their own tag at the start of the message.
 */
public class TraceLog {

    private static final String TAG = "TraceLog";

    public static void log(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
