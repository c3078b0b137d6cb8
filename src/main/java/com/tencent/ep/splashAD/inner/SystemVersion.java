package com.tencent.ep.splashAD.inner;

import android.os.Build;

/**
 * Thin wrapper over Build.VERSION.SDK_INT, the API level of the running device.
 */
public final class SystemVersion {
	/**
	 * Get the device has installed android's sdk
	 *
	 * @return sdk version
	 */
	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}
}
