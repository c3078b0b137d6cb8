/*
 * Checks QQ number and password format only by length, a leading zero and spaces. It also stores
 * the last login account type and the IMSI.
 */
package com.tencent.qqpim.sdk.util;

import com.tencent.belnonor.sdk.contract.SettingsStore;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.wscl.wslib.platform.PlatformInfo;

public class LoginUtil {

	public final static boolean isValidQqNumber(String qqNumber) {
		if (qqNumber == null) {
			return false;
		}
		// Accepts 5 to 11 characters that do not start with 0. Digits are not checked, so "1a2b3"
		// passes.
		if (qqNumber.length() < 5) {
			return false;
		}
		if (qqNumber.length() > 11) {
			return false;
		}
		if (qqNumber.startsWith("0")) {
			return false;
		}
		return true;
	}

	public final static boolean isValidPassword(String password) {
		if (password == null) {
			return false;
		}
		// The length must be 6 to 16 with no space character; tabs and other whitespace are
		// allowed.
		if (password.length() < 6) {
			return false;
		}
		if (password.length() > 16) {
			return false;
		}
		if (-1 != password.indexOf(" ")) {
			return false;
		}
		return true;
	}

	public final static boolean hasNoSpaces(String str) {
		if (str == null) {
			return false;
		}
		if (-1 != str.indexOf(" ")) {
			return false;
		}
		return true;
	}

	public final static void saveLoginAccountType(int type) {
		PreferenceStore.getInstance().putInt("LAST_LOGINED_ACCOUNT_TYPE", type);
	}

	public static void saveLoginImsi(SettingsStore mStore) {
		mStore.setString("LAST_LOGIN_IMSI", PlatformInfo.getImsi());
	}

}
