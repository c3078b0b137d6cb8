/*
 * Stores splash-screen settings under short preference keys and downloads the splash image that
 * matches the screen density. saveCmd writes every value synchronously and then queues a
 * background download. That download rewrites the URL's "density" marker to a dpi bucket. After a
 * successful download it saves the MD5 of belnonorDir + "SPLASH" and the reported size. One shared
 * instance is handed out by getInstance.
 */
package com.tencent.belnonor.common.galrodor.business.splashscreen;

import executor.BackgroundExecutor;

import app.AppContext;
import app.util.Md5Utils;

import prefs.SettingsStore;
import prefs.SharedPrefsSettings;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.tencent.belnonor.common.http.HttpDownloader;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 从CloudCmd读取配置存储
 * 
 */
public class SplashScreenManager{
	
	private static volatile SplashScreenManager instance;
	/**
	 * Worked out once, when the class loads, from the external storage root.
	 */
	private static final String belnonorDir = Environment.getExternalStorageDirectory().getPath() + "/belnonor/";
	private final SettingsStore config;
	
	/**
	 * Ensure the singleton.
	 */
	public static SplashScreenManager getInstance() {
		// Double-checked locking: volatile makes a fully built instance visible to threads that
		// skip the synchronized block.
		if (instance == null) {
			synchronized (SplashScreenManager.class) {
				if (instance == null) {
					instance = new SplashScreenManager();
				}
			}
		}
		return instance;
	}

	private SplashScreenManager() {
		this.config = SharedPrefsSettings.getInstance();
	}
	
	/**
	 * 存储配置信息
	 */
	synchronized void saveCmd(int startTime, int endTime, int bgColor, String imageUrl, int open_mode, String webUrl, int duration, String webImageUrl) {
		// An empty URL returns before any key is written, so the earlier config stays whole.
		if (TextUtils.isEmpty(imageUrl)) {
			return;
		}
		// 是否开启闪屏
		config.putBoolean("S_H_S", true);
		// 开始时间
		config.putInt("S_S", startTime);
		// 结束时间
		config.putInt("S_E", endTime);
		// 背景颜色
		config.putInt("S_B_C", bgColor);
		// 图片地址
		config.putString("S_U", imageUrl);
		
		// 打开模式
		if (open_mode == 0) {
			// Only modes 0 and 1 write S_O_L; any other value leaves the stored flag unchanged.
			config.putBoolean("S_O_L", false);
		} else if (open_mode == 1) {
			config.putBoolean("S_O_L", true);
		} 
		
		// web地址
		config.putString("S_W_U", webUrl);
		
		// duration
		config.putInt("S_D_T", duration);
		
		// webImageUrl
		config.putString("S_W_I", webImageUrl);
		
		// 下载startImage的图片
		downloadImage(AppContext.context, imageUrl);
	}
	
	/**
	 * 图片下载， 根据屏幕分辨率下载对应的启动画面
	 */
	private void downloadImage(final Context context, final String imageUrl) {
		// The download runs after saveCmd returns and releases its lock, so the new settings are
		// stored before the size and checksum keys are updated.
		BackgroundExecutor.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				// 1.设置保存路径
				HttpDownloader downloader = new HttpDownloader(context);
				downloader.setSaveDir(belnonorDir);
				
				// 2.构建下载url
				String imageUrlFinal = buildImageUrl(imageUrl);
				if (TextUtils.isEmpty(imageUrlFinal)) {
					return;
				}
				
				FileLog.logInfo("SplashScreenUpdate", "imageUrl = " + imageUrlFinal);
				
				// The download call fills fz, and its value is then read as the file size.
				AtomicLong fz = new AtomicLong();
				
				//3. 下载图片
                if (!downloader.download(imageUrlFinal, false, fz)) {
                        // A failed download returns without touching S_B_M and S_B_S, so they keep
                        // their earlier values.
                        return;
                }
                
            	// 文件大小
                int fileSize = fz.intValue();
                // 存储校验和，大小
                saveChecksum2(fileSize);
			}
		});
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private String buildImageUrl(String imageUrl) {
		if (TextUtils.isEmpty(imageUrl)) {
			return null;
		}
		
		// 1. 截取imageUrl字符串
		String[] subStrings = imageUrl.split("density");
		if (subStrings == null) {
			return null;
		}
		if (subStrings.length != 2) {
			return null;
		}
		// 2. 获取屏幕分辨率
		DisplayMetrics metrics = AppContext.context.getResources().getDisplayMetrics();
		int dpi = metrics.densityDpi;
		
		// 4. 构建新imageUrl
		String newImageUrl = null;
		// Buckets: below 240 uses 160, 240–319 uses 240, 320–479 uses 320, and 480 or more uses
		// 480.
		if (dpi < 240) {
			newImageUrl = subStrings[0] + 160 + subStrings[1];
			return newImageUrl;
		} else if (dpi < 320) {
			newImageUrl = subStrings[0] + 240 + subStrings[1];
			return newImageUrl;
		} else if (dpi < 480) {
			newImageUrl = subStrings[0] + 320 + subStrings[1];
			return newImageUrl;
		} else {
			newImageUrl = subStrings[0] + 480 + subStrings[1];
			return newImageUrl;
		} 
	}
	
	// 校验和，大小
	private void saveChecksum2(int fileSize) {
		// A size of zero or less is only logged, and neither key is written.
		if (fileSize <= 0) {
			FileLog.logError("SplashScreenUpdate", "saveChecksum():size <= 0");
		} else {
			// The checksum reads belnonorDir + "SPLASH", so this must be the path the download writes
			// to.
			String checksum = Md5Utils.md5HexOfFile(belnonorDir + "SPLASH");
			config.putString("S_B_M", checksum);
			config.putInt("S_B_S", fileSize);
		}
	}
	
}
