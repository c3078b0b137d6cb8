/*
 * Maps info, debug and error onto Android Log levels and hands each one to print, which subclasses
 * implement.
 */
package app.gold.util;

import android.util.Log;

abstract class LogBase {
	public void info(String tag, String msg) {
		print(Log.INFO, tag, msg);
	}

	public void debug(String tag, String msg) {
		print(Log.DEBUG, tag, msg);
	}

	public void error(String tag, String msg) {
		print(Log.ERROR, tag, msg);
	}

	abstract void print(int logLevel, String tag, String msg);
}
