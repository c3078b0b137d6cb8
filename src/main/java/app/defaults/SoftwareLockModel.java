/*
 * Builds the list of locked packages from preference flags and holds the on/off switches for the
 * lock and for the password lock. A default app is locked when the preference key mapped to its
 * package is true and the package is installed. Extra packages come from ApkLockStore, but only
 * while the password lock is on. getLockedApps joins both lists, default apps first, without
 * removing duplicates.
 */
package app.defaults;

import android.content.pm.PackageManager;

import app.AppContext;
import app.media.ApkLockStore;

import com.tencent.wscl.wslib.platform.FileLog;

import prefs.SharedPrefsSettings;

import java.util.ArrayList;

/**
 * 锁信息类
 * 
 *
 */
public class SoftwareLockModel {
	/**
	 * Returns the preference key for a known default package, or null for any other package.
	 */
	public static String getLockKey(String packageName) {
		if (DefaultAppPackages.packageList.contains(packageName)) {
			return DefaultAppPackages.tagByPackage.get(packageName);
		} else {
			return null;
		}
	}

	public static ArrayList<String> getLockedApps() {
		ArrayList<String> result = new ArrayList<String>();

		ArrayList<String> defaultList = getLockedInstalledApps();
		ArrayList<String> extraList = getExtraLockedApps();

		if (defaultList != null && defaultList.size() > 0) {
			result.addAll(defaultList);
		}
		if (extraList != null && extraList.size() > 0) {
			result.addAll(extraList);
		}

		return result;
	}

	public static ArrayList<String> getLockedInstalledApps() {
		ArrayList<String> result = new ArrayList<String>();
		for (String packageName : DefaultAppPackages.packageList) {
			String key = DefaultAppPackages.tagByPackage.get(packageName);
			// Logged before the install check, so packages that are locked but not installed still
			// appear in the log.
			if (SharedPrefsSettings.getInstance().getBoolean(key, false)) {
				FileLog.logInfo("SoftwareLockModel", "lock app : " + packageName);
				if (isAppInstalled(packageName)) {
					result.add(packageName);
				}
			}
		}
		return result;
	}

	private static ArrayList<String> getExtraLockedApps() {
		ArrayList<String> result = new ArrayList<String>();
		// With the password lock off, any stored extra packages are ignored and an empty list is
		// returned.
		if (isPasswordLockEnabled()) {
			String[] packages = ApkLockStore.loadList();
			if (packages == null || packages.length == 0) {
				return result;
			}

			for (int i = 0; i < packages.length; i++) {
				result.add(packages[i]);
			}
		}

		return result;
	}

	public static boolean isLockEnabled() {
		return SharedPrefsSettings.getInstance().getBoolean(
				"S_L_M_S_S", false);
	}

	public static void setLockEnabled(boolean enabled) {
		SharedPrefsSettings.getInstance().putBoolean(
				"S_L_M_S_S", enabled);
	}

	public static boolean isPasswordLockEnabled() {
		return SharedPrefsSettings.getInstance().getBoolean(
				"S_L_P_S", false);
	}

	public static void setPasswordLockEnabled(boolean enabled) {
		SharedPrefsSettings.getInstance().putBoolean(
				"S_L_P_S", enabled);
	}

	/**
	 * A package counts as installed when getApplicationInfo finds it. GET_UNINSTALLED_PACKAGES
	 * also finds packages that were uninstalled but kept their data.
	 */
	public static boolean isAppInstalled(String packageName) {
		try {
			AppContext.context.getPackageManager().getApplicationInfo(packageName,
					PackageManager.GET_UNINSTALLED_PACKAGES);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		return true;
	}
}
