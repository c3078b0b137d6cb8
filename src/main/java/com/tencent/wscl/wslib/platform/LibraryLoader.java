package com.tencent.wscl.wslib.platform;

import android.content.Context;

import java.io.File;

/**
 * Loads a native library of the app, called from the static blocks of the classes whose native
 * methods need it.
 */
public class LibraryLoader {

	private static final String TAG = "LibraryLoader";

	/**
	 * Loads lib&lt;name&gt;.so through System.loadLibrary; when that fails, loads it from the app's own
	 * native library folder. Returns whether the library is loaded; a failure is only logged.
	 */
	public static boolean loadLibrary(String name, Context context) {
		try {
			System.loadLibrary(name);
			return true;
		} catch (Throwable e) {
			Logger.e(TAG, "loadLibrary " + name + " failed: " + e);
		}
		if (context == null) {
			return false;
		}
		try {
			File lib = new File(context.getApplicationInfo().nativeLibraryDir, System.mapLibraryName(name));
			if (!lib.exists()) {
				Logger.e(TAG, "no library file " + lib.getAbsolutePath());
				return false;
			}
			System.load(lib.getAbsolutePath());
			return true;
		} catch (Throwable e) {
			Logger.e(TAG, "load " + name + " from the app folder failed: " + e);
			return false;
		}
	}
}
