/*
 * Supplies external-storage paths for received pictures and their thumbnails. The picture path is
 * chosen once from the device model and then cached in a static field.
 */
package com.tencent.belnonor.transfer.services.data;

import android.os.Build;
import android.os.Environment;

public class StoragePaths {
	/**
	 * 系统相机地址
	 */
	private static final String cameraDir = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera";
	private static final String legacyCameraDir = Environment.getExternalStorageDirectory().getPath() + "/Camera";
	/**
	 * 接收文件的缩略图地址
	 */
	private static String thumbDir = Environment.getExternalStorageDirectory().getPath() + "/belnonor/receivefile/thumb";
	private static String resolvedPath;

	public static String getStorePath() {
		// On the first call, models M040, M351, M032, M030 or M031 (case ignored) get the
		// top-level Camera folder and every other model gets DCIM/Camera. Later calls return the
		// cached choice without checking the model again.
		if (resolvedPath == null) {
			final String model = Build.MODEL;
			if (model.equalsIgnoreCase("M040") || model.equalsIgnoreCase("M351") || model.equalsIgnoreCase("M032") || model.equalsIgnoreCase("M030") || model.equalsIgnoreCase("M031")) {
				resolvedPath = legacyCameraDir;
			} else {
				resolvedPath = cameraDir;
			}
		}
		return resolvedPath;
	}

	public static String getThumbPath() {
		return thumbDir;
	}
}
