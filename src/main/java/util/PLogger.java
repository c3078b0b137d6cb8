package util;

import android.util.Log;

/**
 * Log of the photo-backup transfer service.
 */
public final class PLogger {

    private PLogger() {
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String tag, Throwable tr) {
        Log.e(tag, tr.getMessage(), tr);
    }
}
