package com.tencent.securedownload.sdk.util;

import com.tencent.securedownload.sdk.download2.RootCheckerImpl;

import java.util.Locale;

public class LocaleUtil {


	/**
	 * 0 for exactly zh_CN, 1 for exactly zh_TW, 2 for any other locale.
	 */
	public static short getLanguageCode() {
		Locale locale = Locale.getDefault();
		if (locale.equals(Locale.SIMPLIFIED_CHINESE)) {
			return 0;
		} else if (locale.equals(Locale.TRADITIONAL_CHINESE)) {
			return 1;
		} else {
			return 2;
		}
	}

	/**
	 * 1 if hasRootAccess() is true in non-strict mode, else 0.
	 */
	public static int isSwitchEnabled() {
		RootCheckerImpl checker = new RootCheckerImpl();
		checker.setStrictMode(false);
		if (checker.hasRootAccess()) {
			return 1;
		} else {
			return 0;
		}
	}

}
