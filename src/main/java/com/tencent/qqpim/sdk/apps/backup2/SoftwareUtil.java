/*
 * Answers questions about apps being restored: where a downloaded apk lives, which icon to show,
 * how an installed version compares with a wanted one, and whether external storage has room. Apk
 * lookups build paths under the external storage root's belnonor/apks folder, or the app's files
 * folder when there is no external storage. Install checks go through ApplicationManager, except
 * isPackageInstalled, which asks the system PackageManager directly.
 */
package com.tencent.qqpim.sdk.apps.backup2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;

import com.tencent.belnonor.sdk.apps.appmanager.ApplicationManager;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.qqpim.sdk.util.StorageUtil;
import com.tencent.wscl.wslib.platform.ApkIconUtils;
import com.tencent.wscl.wslib.platform.DeviceProps;
import com.tencent.wscl.wslib.platform.Logger;

public class SoftwareUtil {
	
	public static enum InstallState {
		NOT_EXIST, 
		NOT_INSTALL, 
		INSTALLED, 
		INSTALLED_VERSION_GREATER_THAN_NET,
		;        
        
        /**
         * Returns an array of the four states in declaration order.
         */
        public static InstallState[] getValues() {
            return InstallState.values().clone();
        }
		
	};

	/**
	 * 取得安装包存放路径（./belnonor/apks）
	 * 
	 * @param packageName
	 * @param versionCode
	 * @return 若文件存在，返回文件路径；不存在则返回空(null)
	 */
	public static String getApkPath(String packageName, int versionCode) {
		// External storage gets a belnonor/apks subfolder; without it the app's internal files folder
		// is used directly. The name is packageName.versionCode.apk, e.g. "com.a.b" version 12
		// gives "com.a.b.12.apk". Returns null unless that exact file exists.
		String path = StorageUtil.getExternalStoragePath();
		if (path == null) {
			path = ContextHolder.context.getFilesDir().getAbsolutePath() + File.separator;
		} else {
			path += File.separator + "belnonor/apks" + File.separator;
		}
		String fileName = packageName + "." + versionCode + ".apk";

		File file = new File(path + fileName);
		if (file.exists()) {
			return path + fileName;
		} else {
			return null;
		}
	}

	/**
	 * 获取指定应用程序的图标
	 * 
	 * @param ctx
	 * @param appManager
	 * @param packageName
	 * @param versionCode
	 * @return
	 */
	public static Drawable getAppIcon(Context ctx, ApplicationManager appManager, String packageName, int versionCode) {
		// The installed app's icon is tried first; the icon inside the downloaded apk is the
		// fallback, and null means neither gave one.
		Drawable appIcon = appManager.getAppIcon(packageName);
		if (appIcon == null)
			appIcon = loadIconFromApk(ctx, packageName, versionCode);
		return appIcon;
	}

	/**
	 * 从安装包中读取应用程序的图标
	 * 
	 * @param ctx
	 * @param packageName
	 * @param versionCode
	 * @return
	 */
	private static final Drawable loadIconFromApk(Context ctx, String packageName, int versionCode) {
		// Null when no apk for this exact version code exists or its icon cannot be read.
		String path = getApkPath(packageName, versionCode);
		if (path == null) {
			return null;
		}
		Bitmap icon = ApkIconUtils.loadIcon(path);
		return icon != null ? new BitmapDrawable(ctx.getResources(), icon) : null;
	}

	public static InstallState getInstalledState(ApplicationManager apMgr, String packageName, int versionCode) {
		// This starting value is replaced in every branch below.
		InstallState installtype = InstallState.INSTALLED;
		// A null manager is reported as NOT_EXIST.
		if (apMgr == null) { 
			installtype = InstallState.NOT_EXIST;
			return installtype;
		} else {
			PackageInfo packageInfo = apMgr.getPackageInfo(packageName);
			if (packageInfo == null) { // uninstalled
				// Not installed: a downloaded apk for this version gives NOT_INSTALL, no apk gives
				// NOT_EXIST.
				String file = getApkPath(packageName, versionCode);
				if (file == null || file.length() <= 0) {
					installtype = InstallState.NOT_EXIST;
					
				} else {
					installtype = InstallState.NOT_INSTALL;
				}
			} else {// installed
				int installedVersionCode = packageInfo.versionCode;
				Logger.i("SoftwareUtil", "getSoftInstalledType(), versionCode= " + versionCode + " pkgName=" + packageName + " installedVersionCode="
						+ installedVersionCode);
				// Installed: the wanted version is compared with the installed one. Wanted 12 with
				// 10 installed gives NOT_EXIST, wanted 10 with 12 installed gives
				// INSTALLED_VERSION_GREATER_THAN_NET, and equal versions give INSTALLED.
				if (versionCode == installedVersionCode) {
					installtype = InstallState.INSTALLED;
				} else if (versionCode > installedVersionCode) {
					installtype = InstallState.NOT_EXIST;
				} else {
					 installtype = InstallState.INSTALLED_VERSION_GREATER_THAN_NET;
				}
			}
		}
		return installtype;
	}

	/**
	 * 判断应用程序是否在设备上已安装
	 * 
	 * @param apMgr
	 * @param packageName
	 * @return true|false
	 */
	public static boolean isInstalled(ApplicationManager apMgr, String packageName) {
		// A null manager counts as not installed.
		if (apMgr == null) {
			return false;
		}
		PackageInfo packageInfo = apMgr.getPackageInfo(packageName);
		return !(packageInfo == null);
	}

	public static boolean isPackageInstalled(Context ctx, String packageName) {

		boolean isInstalled = false;
		PackageManager packageManager = null;
		PackageInfo packageInfo = null;

		packageManager = ctx.getPackageManager();

		try {
			// Flag 0 asks for basic package info only; an unknown package throws
			// NameNotFoundException, which is caught and leaves packageInfo null so the result is
			// false.
			packageInfo = packageManager.getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		if (packageInfo == null) {
			isInstalled = false;
		} else {
			isInstalled = true;
		}

		return isInstalled;
	}

	/**
	 * 判断剩余空间是否足够存放安装包（已存在的安装包所占空间计入可用空间）
	 * 
	 * @param size 所需大小（KB）
	 * @param packageName
	 * @return 空间足够返回true；SD卡不可用或空间不足返回false
	 */
	public static boolean isStorageInsufficient(long size, String packageName) {
		String path = StorageUtil.getExternalStoragePath();
		// Without external storage the answer is false.
		if (path == null) {// SDCard not available
			return false;
		} else { // SDCard available
			DeviceProps.MemoryUsage stat = new DeviceProps.MemoryUsage();
			DeviceProps.fillExternalUsage(stat);
			// Size comes in KB and is turned into bytes, so 500 becomes 512000.
			long left = size * 1024;
			String dir = path + File.separator + "belnonor/apks" + File.separator;
			// This name has no version code, unlike the name getApkPath builds.
			String file = packageName + ".apk";
			File apk = new File(dir + file);
			if (apk.exists()) {
				long len = apk.length();
				// An existing apk's length is counted as reusable space. With 400000 bytes
				// available, a 150000-byte apk and 512000 needed, 550000 > 512000 gives true.
				if (stat.available + len > left) {
					return true;
				}
			} else {
				// With no existing apk, true when needed bytes do not exceed the available bytes.
				if (left <= stat.available) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * 若在设备上已安装，判断应用程序的版本是否大于或等于versionCode所对应的版本
	 * 
	 * @param apMgr
	 * @param packageName
	 * @param versionCode
	 * @return
	 */
	public static boolean isInstalledAtLeast(ApplicationManager apMgr, String packageName, int versionCode) {
		// False when the manager is null or the package is not installed.
		if (apMgr == null) {
			return false;
		}
		PackageInfo packageInfo = apMgr.getPackageInfo(packageName);
		if (packageInfo == null)
			return false;
		return packageInfo.versionCode >= versionCode;
	}
}
