/*
 * Keeps two values in shared preferences: a local sales-info string, and a list of installed
 * package names stored as one string in which each name ends with ";". insertRecord appends to the
 * list, clearInstalledPkgNames empties it, and getLocalValidInstallPkgCount counts its entries by
 * splitting.
 */
package mirevel;

import android.text.TextUtils;

import com.tencent.wscl.wslib.platform.FileLog;

import prefs.SharedPrefsSettings;

/**
 * 安装记录的存储
 */
public class MireVelStore {

	private static String SEPARATOR = ";";
	
	public static String getLocalSalesInfo() {
		return SharedPrefsSettings.getInstance().getString("K_O_A_L_S_I", "");
	}
	
	public static void setLocalSalesInfo(String value) {
		SharedPrefsSettings.getInstance().putString("K_O_A_L_S_I", value);
	}
	
	/**
	 * 清空安装成功的pkgname列表
	 */
	public static void clearInstalledPkgNames() {
		setInstalledPkgNames("");
	}
	
	/**
	 * 获取安装成功的pkgname列表，各项以分隔符结尾
	 */
	public static String getInstalledPkgNames() {
		return SharedPrefsSettings.getInstance().getString("K_O_A_A_I_A_P_N", "");
	}
	
	public static void setInstalledPkgNames(String pkgNames) {
		SharedPrefsSettings.getInstance().putString("K_O_A_A_I_A_P_N", pkgNames);
	}
	
	public static int getLocalValidInstallPkgCount() {
		String pkgNames = getInstalledPkgNames();
		if (TextUtils.isEmpty(pkgNames)) {
			return 0;
		}
		// split drops trailing empty strings, so "a;b;" yields two items. Names are not
		// deduplicated, so a package inserted twice counts twice.
		String[] items = pkgNames.split(SEPARATOR);
		int count = items.length;
		FileLog.logInfoByObject(MireVelStore.class, "getLocalValidInstallPkgCount " + count);
		return items.length;
	}
	
	public static void insertRecord(String pkgName) {
		FileLog.logInfoByObject(MireVelStore.class, "insertRecord " + pkgName);
		// Appending the name plus the separator keeps the rule that every stored entry ends with
		// ";".
		setInstalledPkgNames(getInstalledPkgNames() + pkgName + SEPARATOR);
	}
}
