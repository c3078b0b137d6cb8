/*
 * Decides whether the app should treat the device as MIUI. In debug builds a debug flag or a
 * stored preference can force a yes. Otherwise the device must pass a ROM check on build time, SDK
 * level and version string, and then have a system account of the Xiaomi type. Each stage logs its
 * inputs and outcome to FileLog.
 */
package miui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Build;

import com.tencent.wscl.wslib.platform.FileLog;

import java.util.Date;

import app.AppContext;
import app.device.ConfigFacade;
import prefs.SharedPrefsSettings;
import ui.DebugFlags;

public class MiuiDetector {
	private static final String TAG = "a";
	
	public static boolean isMiui() {
		if (ConfigFacade.isDebugSwitch() && DebugFlags.isEnabled(DebugFlags.KEY_MIUI_VERSION)) {
			FileLog.logInfo(TAG, "DebugUtil.IS_FORCE_TO_MIUI");
			return true;
		}
		if (ConfigFacade.isDebugSwitch() && SharedPrefsSettings.getInstance().getBoolean("I_S_T_M_V", false)) {
			FileLog.logInfo(TAG, "IS_SWITCH_TO_MIUI_VERSION");
			return true;
		}
		return isMiuiDevice();
	}
	
	public static boolean isMiuiDevice() {
		boolean f1 = matchesRomInfo();
		FileLog.logInfo(TAG, "isRomInfoMatch " + f1);
		if (!f1) {
			return false;
		}
		boolean f2 = hasMiuiAccount();
		FileLog.logInfo(TAG, "isMiuiAccountExist " + f2);
		return f2;
	}
	
	// Reads the ROM build info; fails if build time, SDK level or incremental version is unavailable.
	private static boolean matchesRomInfo() {
		// If reading Build throws, these defaults stay at 0 or null, and the check below turns
		// that into false.
		long time = 0;
		int sdk = 0;
		String incremental = null;
		String manufacturer = null;
		String brand = null;
		try {
			time = Build.TIME;
			sdk = Build.VERSION.SDK_INT;
			incremental = Build.VERSION.INCREMENTAL;
			manufacturer = Build.MANUFACTURER;
			brand = Build.BRAND;
			FileLog.logInfo(TAG, "time " + time + " " + new Date(time).toLocaleString());
			FileLog.logInfo(TAG, "sdk " + sdk);
			FileLog.logInfo(TAG, "incremental " + incremental);
		} catch (Throwable t) {
			FileLog.logError(TAG, t.toString());
		}
		if (sdk == 0 || incremental == null || time == 0) {
			return false;
		}
		return isVersionMatch(time, sdk, incremental, manufacturer, brand);
	}
	
	// Accepts ROMs built after 2013-10-04 on SDK 16+, that are either Xiaomi builds
	// after 2013-12-01 or have a matching incremental version.
	@SuppressWarnings("deprecation")
	private static boolean isVersionMatch(long time, int sdk, String incremental, String manufacturer, String brand) {
		try {
			// The deprecated Date constructor counts years from 1900 and months from zero, so this
			// is local midnight at the start of that day.
			if (time < new Date(113, 9, 4, 0, 0, 0).getTime()) {
				return false;
			}
			// sdk new enough.
			if (sdk < 16) {
				return false;
			}
			Date time2013_12_1_0_0 = new Date(113, 11, 1, 0, 0, 0);
			// A Xiaomi build that is too old does not return here; it still goes through the
			// version-string checks below.
			if ((manufacturer != null && manufacturer.equalsIgnoreCase("xiaomi")) || 
					(brand != null && brand.equalsIgnoreCase("xiaomi"))) {
				// If Rom's time is after December of 2013, return true
				if (time > time2013_12_1_0_0.getTime()) {
					return true;
				}
			}
			String[] parts = incremental.split("\\.");
			if (parts == null) {
				return false;
			}
			// A two-part version passes only when its second part is exactly "0" and the build is
			// after the December cutoff, for example "5.0".
			if (parts.length == 2 && parts[1] != null && parts[1].equals("0")) {
				if (time > time2013_12_1_0_0.getTime()) {
					return true;
				}
			} else if (parts.length == 3) {
				// Each part compares as a number, so "3.10.10" is after "3.10.4".
				int[] target = {3, 10, 4};
				int cmp = 0;
				// The loop stops at the first part that differs. "3.11.1" gives 1 at the second
				// part and passes, while "3.10.4" itself stays at 0 and fails. A non-numeric part
				// throws, which ends in false.
				for (int i = 0; i < 3 && cmp == 0; i++) {
					cmp = Integer.compare(Integer.parseInt(parts[i].trim()), target[i]);
				}
				if (cmp > 0) {
					return true;
				}
			}
		} catch (Exception e) {
			// do nothing
		}
		return false;
	}
	
	public static boolean hasMiuiAccount() {
		try {
			AccountManager accountManager = AccountManager.get(AppContext.context);
			if (accountManager == null) {
				FileLog.logInfo(TAG, "accountmanager null");
				return false;
			}
			// 得到系统中所有帐户
			Account[] as = accountManager.getAccounts();
			if (as == null) {
				FileLog.logInfo(TAG, "accounts null");
			} else {
				FileLog.logInfo(TAG, "num:" + as.length);
				for (Account a : as) {
					FileLog.logInfo(TAG, "account type:" + a.type);
					// The first account of this type is enough.
					if (a.type.equals("com.xiaomi")) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			FileLog.logInfo(TAG, e.getMessage());
		}
		return false;
	}
	
}
