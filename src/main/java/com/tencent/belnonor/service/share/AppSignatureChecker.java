/*
 * Decides whether a binder caller's UID belongs to a listed package whose signing certificate
 * matches a listed MD5 digest. isTrustedCaller walks the table, resolves each package's UID
 * through PackageManager, and only for a UID match asks matchesSignature, which hashes the
 * certificate returned by getSignature. A package may appear in several rows with different
 * digests; any one matching row is enough.
 */
package com.tencent.belnonor.service.share;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.util.Md5Utils;

public class AppSignatureChecker {
    /**
     * Each row is {package name, hex MD5 of its first signing certificate}; the digest is compared
     * case-sensitively with the Md5Utils output.
     */
    static final String[][] trustedApps = new String[][]{
            new String[]{"com.tencent.android.qqdownloader", "A095641B30785F28642708F481603E0B"},
            new String[]{"com.tencent.qqpimsecure", "00B1208638DE0FCD3E920886D658DAF6"},
            new String[]{"com.tencent.qqpimsecure", "7CC749CFC0FB5677E6ABA342EDBDBA5A"},
            new String[]{"com.example.qqpimlitedemo", "7CC749CFC0FB5677E6ABA342EDBDBA5A"}
    };

    public static boolean isTrustedCaller(Context context, int uid) {
        final PackageManager pm = context.getPackageManager();

        for (String[] trustedApp : trustedApps) {
            final ApplicationInfo applicationInfo;
            try {
                applicationInfo = pm.getApplicationInfo(trustedApp[0], PackageManager.GET_ACTIVITIES);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                // A package that is not installed only skips its row, so the loop goes on to the
                // remaining rows.
                continue;
            }

            // Comparing UIDs first means signatures are read only for a package that is actually
            // the caller.
            if (uid != applicationInfo.uid) {
                continue;
            }

            if (matchesSignature(context, trustedApp[0], trustedApp[1])) {
                return true;
            }
        }

        return false;
    }

    private static boolean matchesSignature(Context context, String appPkg, String md5) {
        byte[] certificate = getSignature(context, appPkg);
        if (certificate == null) {
            return false;
        }

        final String md5Sig = Md5Utils.md5HexOfBytes(certificate);
        return md5.equals(md5Sig);
    }


    private static byte[] getSignature(Context context, String appPkg) {
        byte[] certificate = null;
        try {
            PackageInfo pkg = context.getPackageManager().getPackageInfo(appPkg, PackageManager.GET_SIGNATURES);
            // Only the first certificate is hashed; an empty array leaves null, which
            // matchesSignature reports as no match.
            if (pkg.signatures.length != 0) {
                certificate = pkg.signatures[0].toByteArray();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return certificate;
    }
}
