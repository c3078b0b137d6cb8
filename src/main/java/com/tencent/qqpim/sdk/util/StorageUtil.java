/*
 * Reports whether external storage is mounted, its path, and its free space.
 */
package com.tencent.qqpim.sdk.util;

import android.os.Environment;
import android.os.StatFs;

/**
 * 外部存储工具类
 * 
 */
public class StorageUtil {

	/**
	 * 外部存储是否被挂载
	 */
	public static boolean isExternalStorageMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * 获取可用外部存储空间
	 */
	public static long getAvailableExternalStorage() {
		String path = Environment.getExternalStorageDirectory().getPath();
		// Free space is read from StatFs on this path even when storage is not mounted, and
		// getExternalStoragePath instead gives null unless mounted. For example, 1000 available
		// blocks of 4096 bytes give 4096000.
		if (path == null) {
			return 0;
		}
		StatFs stat = new StatFs(path);
		@SuppressWarnings("deprecation")
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize;
	}

	public static String getExternalStoragePath() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return null;
	}
}
