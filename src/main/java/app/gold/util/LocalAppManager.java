package app.gold.util;

import android.util.Log;

/**
 * The debug log: writes every message to logcat at its level. Log2 uses it while debug logging is
 * on.
 */
class LocalAppManager extends LogBase {
	@Override
	void print(int logLevel, String tag, String msg) {
		Log.println(logLevel, tag, msg == null ? "null" : msg);
	}
}
