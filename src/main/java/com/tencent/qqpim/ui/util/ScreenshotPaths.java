/*
 * Static helpers for screenshot and camera paths on external storage. Each comparison uses the
 * lowercased storage root and path, and a fixed list of five device models uses a /camera layout
 * instead of /dcim. getScreenshotDir applies the same model list to choose between a Camera and a
 * Pictures screenshots folder.
 */
package com.tencent.qqpim.ui.util;

import android.os.Environment;

import com.tencent.wscl.wslib.platform.Logger;

import java.io.File;

/**
 * 截屏路径处理类
 *
 */
public class ScreenshotPaths {

	/**
	 * 日志tag
	 */
	private static final String TAG = ScreenshotPaths.class.getSimpleName();

	/**
	 * 相册名:Pictures 目录下Screenshots 文件夹路径:
	 */
	private static final String picturesScreenshotDir = Environment.getExternalStorageDirectory().getPath()
			+ "/Pictures/Screenshots/";

	/**
	 * 相册名:Camera 目录下Screenshots 文件夹路径:
	 */
	private static final String cameraScreenshotDir = Environment.getExternalStorageDirectory().getPath()
			+ "/Camera/Screenshots/";

	/**
	 * 判断传入路径是否位于相机(DCIM)目录下
	 */
	public static boolean isScreenshotPath(String key) {
		boolean ret = false;
		if (key != null) {
			Logger.i(TAG, "path = " + key);
			String storagePath = getExternalStoragePath();
			String screenshotPath = "";
			// For the listed models only paths under <storage>/camera/ match. On others, any path
			// under <storage>/dcim/ returns true. For example, with root /storage/emulated/0,
			// "/storage/emulated/0/DCIM/Camera/x.jpg" lowercases to a match.
			if (android.os.Build.MODEL.equalsIgnoreCase("M040") 
					|| android.os.Build.MODEL.equalsIgnoreCase("M351")
					|| android.os.Build.MODEL.equalsIgnoreCase("M032") 
					|| android.os.Build.MODEL.equalsIgnoreCase("M030") 
					|| android.os.Build.MODEL.equalsIgnoreCase("M031")) {
				screenshotPath = storagePath + "/camera/";

				if (key.toLowerCase().startsWith(screenshotPath)) {
					ret = true;
				}
			} else {
				screenshotPath = storagePath + "/dcim/camera/";
				if (key.toLowerCase().startsWith(screenshotPath)) {
					ret = true;
				} else {
					screenshotPath = storagePath + "/dcim/100andro/";
					if (key.toLowerCase().startsWith(screenshotPath)) {
						ret = true;
					} else {
						screenshotPath = storagePath + "/dcim/100media/";
						if (key.toLowerCase().startsWith(screenshotPath)) {
							ret = true;
						} else {
							screenshotPath = storagePath + "/dcim/";
							if (key.toLowerCase().startsWith(screenshotPath)) {
								ret = true;
							}
						}
					}
				}
			}
		}
		return ret;
	}

	/**
	 * 获得外置sd卡路径（小写）
	 */
	public static String getExternalStoragePath() {
		// Lowercased so that isScreenshotPath can compare it with the lowercased key.
		return Environment.getExternalStorageDirectory().getPath().toLowerCase();
	}

	/**
	 * 获取路径信息的键名
	 */
	public static String getSystemPathKey() {
		return "systemPath";
	}

	/**
	 * 返回截屏目录，指定机型使用Camera目录下的Screenshots
	 */
	public static String getScreenshotDir() {
		// Uses the same five models as isScreenshotPath, so both methods agree on which layout a
		// device uses.
		if (android.os.Build.MODEL.equalsIgnoreCase("M040") 
                || android.os.Build.MODEL.equalsIgnoreCase("M351")
                || android.os.Build.MODEL.equalsIgnoreCase("M032")
                || android.os.Build.MODEL.equalsIgnoreCase("M030") 
                || android.os.Build.MODEL.equalsIgnoreCase("M031")) {
            return cameraScreenshotDir;
        } else {
            return picturesScreenshotDir;
        }
	}
	
    /***
     * 获得路径中的文件名
     */
    public static String getFileName(String path){
		// With no separator lastIndex is -1 and the whole path is returned. "/a/b.png" gives
		// "b.png", and a null path throws.
		int lastIndex = path.lastIndexOf(File.separator);
		return path.substring(lastIndex + 1);
    }

}
