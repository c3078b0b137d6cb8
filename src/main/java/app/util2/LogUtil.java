/*
 * Forwards messages to android.util.Log at error, info, debug and warn levels, appending a fixed
 * suffix to each tag; a null message throws NullPointerException from toString.
 */
package app.util2;

import android.util.Log;

/**
 * 日志输出。
 */
public class LogUtil {
	private static final String LOG = "Catfish10005";

	public static void logError(String tag, Object message) {
		Log.e(tag + LOG, message.toString());
	}

	public static void logInfo(String tag, Object message) {
		Log.i(tag + LOG, message.toString());
	}

	public static void logDebug(String tag, Object message) {
		Log.d(tag + LOG, message.toString());
	}

	public static void logWarn(String tag, Object message) {
		Log.w(tag + LOG, message.toString());
	}
}
