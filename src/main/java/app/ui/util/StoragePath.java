/*
 * Chooses a folder ending in "/.belnonor/" for downloaded or copied files. It uses the external
 * storage root when that storage is mounted and has room, and falls back to the internal files
 * directory otherwise.
 */
package app.ui.util;

import android.os.Environment;

import com.tencent.qqpim.sdk.util.StorageUtil;
import com.tencent.wscl.wslib.platform.FileUtils;

/**
 * 获取存放下载文件,拷贝文件等的地址
 */
public class StoragePath {

	/**
	 * 获取存放下载文件,拷贝文件等的文件夹路径
	 * 
	 * @param contents 带存放的内容,根据内容的长度,选择放到外置存储卡/应用程序存放的路径
	 * @return 存放下载,拷贝文件等的文件夹路径
	 */
	public static String getStorageDir(byte[] contents) {

		boolean extEnable = StorageUtil.isExternalStorageMounted();
		boolean extAvaiabel = false;
		if (contents == null) {
			// With no contents to measure, at least 1 MiB (1048576 bytes) of free external space
			// is required.
			if (1 * 1024 * 1024 <= StorageUtil.getAvailableExternalStorage()) {
				extAvaiabel = true;
			}
		} else {
			// A length exactly equal to the free space still counts as enough room.
			if (contents.length <= StorageUtil.getAvailableExternalStorage()) {
				extAvaiabel = true;
			}
		}

		String path;
		if (extEnable && extAvaiabel) {// 外置存储卡可用且有足够空间
			path = Environment.getExternalStorageDirectory().getPath() + "/.belnonor/";
		} else {
			path = FileUtils.getInternalFilesDir() + "/.belnonor/";
		}
		return path;
	}
	
	public static String getStorageDir() {
	  return getStorageDir(null);
	}

	public static String getMarketSoftDir() {
		return getStorageDir() + "marketSoft/";
	}
}
