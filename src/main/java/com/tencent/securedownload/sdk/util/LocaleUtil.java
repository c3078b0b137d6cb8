package com.tencent.securedownload.sdk.util;

import com.tencent.qqpim.apps.obterel.install.SoftInstaller;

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
	 * 1 if the device was found rooted (SoftInstaller.isRootGranted, no root request), else 0.
	 */
	public static int isSwitchEnabled() {
		if (SoftInstaller.isRootGranted()) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * The country of the default locale, for example "CN"; "" when the locale names none.
	 */
	public static String getRegion() {
		return Locale.getDefault().getCountry();
	}

}
