/*
 * Computes a package's signing fingerprint. Its raw signatures come from PackageManager, each one
 * is MD5-digested and hex-encoded, and the pieces are joined in array order. A missing package
 * name, a lookup failure or an empty signature list yields null.
 */
package com.tencent.wscl.wslib.platform;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import app.util.Md5Utils;

public class SignatureUtil {

    /**
	 * 获取安装包签名
     */
    public static String getPackageSignature(Context context, String packageName) {
		Signature[] sig = getRawSignatures(context, packageName);
        if (sig == null || sig.length == 0) {
            FileLog.logError("SignatureUtil", "getSign():err");
            return null;
        }

        int cnt = sig.length;
        // A single signature returns its hex digest directly, without a builder.
        if (cnt == 1) {
            return Md5Utils.toHex(Md5Utils.md5Digest(sig[0].toByteArray()));
        }

        // The capacity assumes 32 characters per digest; two signatures give their two hex strings
        // joined with no separator.
        StringBuilder strBuilder = new StringBuilder(32 * cnt);
        for (int i = 0; i < cnt; i++) {
			strBuilder.append(Md5Utils.toHex(Md5Utils.md5Digest(sig[i].toByteArray())));
        }

        return strBuilder.toString();

    }

    /**
	 * 获取指定包名的数字签名数据信息
	 */
	private static Signature[] getRawSignatures(Context context, String packageName) {
		if (packageName == null || packageName.length() == 0) {
			FileLog.logError("SignatureUtil", "getRawSignature():input err");
			return null;
		}
		Signature[] signatures = null;
		{
			try {
				// A package that is not installed throws, and the catch below then leaves
				// signatures null.
				PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
				if (info == null) {
					FileLog.logError("SignatureUtil", "info is null, packageName = " + packageName);
					return null;
				}
				signatures = info.signatures;
			} catch (Exception e) {
				e.printStackTrace();
				FileLog.logError("SignatureUtil", "getRawSignature():" + e.toString());
			}
		}

		return signatures;
	}
}
