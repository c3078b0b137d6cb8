/*
 * Strips every character other than ASCII letters, digits and dots, so "com.a-b c" becomes
 * "com.abc"; null or empty input gives "".
 */
package com.tencent.belnonor.apps.obterel.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 过滤包名
 */
public class PackageNameFilter {

	public static String filterPackageName(String packageName) {
		String result = "";
		if (!TextUtils.isEmpty(packageName)) {
			result = Pattern.compile("[^a-zA-Z0-9\\.]").matcher(packageName).replaceAll("").trim();
		}
		return result;
	}
}
