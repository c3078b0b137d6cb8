/*
 * Exposes the device manufacturer string from Build.MANUFACTURER through an instance getter.
 */
package com.tencent.wscl.wslib.platform;

import android.annotation.TargetApi;
import android.os.Build;

public final class OSPropertyUtil {
	/**
	 * 返回设备的厂商
	 */
	@TargetApi(Build.VERSION_CODES.DONUT)
	public String getManufacturer()
	{
		return Build.MANUFACTURER;
	}

}
