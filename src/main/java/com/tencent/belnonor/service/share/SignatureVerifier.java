/*
 * Decides whether a Binder caller may use the shared services. It first matches the caller's UID
 * against the installed packages in a whitelist, then compares an MD5 hex digest of that package's
 * first signing certificate with the stored string. isAllowedUid walks the table in order and
 * calls matchesSignature only on a UID match; matchesSignature gets the certificate bytes from
 * getSignatureBytes. Packages that are not installed are skipped, and a signature that cannot be
 * read counts as no match.
 */
package com.tencent.belnonor.service.share;

import app.util.Md5Utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 根据UID和应用的签名比较，判断是否合法调用
 */
public class SignatureVerifier {
	// 白名单
	// 1. 应用包名
	// 2. apk签名
	final static String[][] allowedApps = new String[][] {
			{"com.tencent.android.qqdownloader", "A095641B30785F28642708F481603E0B"},
			{"com.tencent.qqpimsecure", "00B1208638DE0FCD3E920886D658DAF6"},
			{"com.tencent.qqpimsecure", "7CC749CFC0FB5677E6ABA342EDBDBA5A"},
			{"com.example.qqpimlitedemo", "7CC749CFC0FB5677E6ABA342EDBDBA5A"}
	};

	/**
	 * 判断UID是否合法
	 */
	public static boolean isAllowedUid(Context context, int callerUid) {
		PackageManager pm = context.getPackageManager();
		for (String[] strings : allowedApps) {
			ApplicationInfo ai = null;
			try {
				// NameNotFoundException means the package is not installed, so only this row is
				// skipped and the loop goes on to the next entry.
				ai = pm.getApplicationInfo(strings[0], PackageManager.GET_ACTIVITIES);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				continue;
			}
			// A package name can appear in more than one row with different digests, so a UID
			// match with a wrong digest falls through to later rows instead of returning false.
			if (callerUid == ai.uid) {
				if (matchesSignature(context, strings[0], strings[1])) {
					return true;
				}
			}
		}
		// Reached when no row matched both UID and digest, including when no listed package is
		// installed.
		return false;
	}

	/**
	 * Only the package's first signature is compared. The comparison is an exact string match, so
	 * the stored value must equal Md5Utils.md5HexOfBytes's output character for character.
	 */
	private static boolean matchesSignature(Context context, String packageName, String krStr) {
		byte[] bytes = getSignatureBytes(context, packageName);
		if (bytes == null)
			return false;
		String hexBytes = Md5Utils.md5HexOfBytes(bytes);// 16进制签名
		return krStr.equals(hexBytes);
	}

	private static byte[] getSignatureBytes(Context context, String packageName) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			// A package with no signatures yields null, which matchesSignature treats as a
			// mismatch.
			if (packageInfo.signatures.length == 0) {
				return null;
			}
			return packageInfo.signatures[0].toByteArray();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
}
