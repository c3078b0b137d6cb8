/*
 * Routes Tinker's log calls to Android logcat at info, warning and error level, formatting msg
 * with String.format when arguments are passed. Each level method prints only while the shared
 * static logLevel is at or below its threshold, so with the default of 0 all three print.
 */
package app.logging2;

import android.util.Log;

import com.tencent.tinker.loader.shareutil.ShareTinkerLog;

/**
 * This logger will print the log to the logcat
 */
public class LogcatLogger implements com.tencent.tinker.loader.shareutil.ShareTinkerLog.TinkerLogImp {
    // Lowest level that is still printed: 2 info, 3 warning, 4 error.
    private static int logLevel;

    @Override
    public void i(String tag, String msg, Object... obj) {
        // A call with no extra arguments still passes an empty, non-null array, so String.format
        // runs on msg; only an explicit null skips formatting.
        if (logLevel <= 2) {
            if (obj != null) {
                Log.i(tag, String.format(msg, obj));
            } else {
                Log.i(tag, msg);
            }
        }
    }

    @Override
    public void w(String tag, String msg, Object... obj) {
        if (logLevel <= 3) {
            if (obj != null) {
                Log.w(tag, String.format(msg, obj));
            } else {
                Log.w(tag, msg);
            }
        }
    }

    @Override
    public void e(String tag, String msg, Object... obj) {
        if (logLevel <= 4) {
            if (obj != null) {
                Log.e(tag, String.format(msg, obj));
            } else {
                Log.e(tag, msg);
            }
        }
    }

    @Override
    public void printErrStackTrace(String tag, Throwable e, String msg, Object... obj) {

        if (null != obj) {
            msg = String.format(msg, obj);
        }

        // This method ignores logLevel, and a null msg becomes empty so the line starts with the
        // stack trace rather than the text null.
        if (null == msg) {
            msg = "";
        }

        Log.e(tag, msg + "  " + Log.getStackTraceString(e));
    }
}
