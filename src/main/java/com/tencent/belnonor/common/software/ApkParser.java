package com.tencent.belnonor.common.software;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads what an APK file that is not installed shows: its label and icon, taken from the archive's
 * own resources.
 */
public class ApkParser {

    private static final String TAG = "ApkParser";

    /**
     * [0] the label (CharSequence), [1] the icon (Drawable) of the APK at apkPath; null when the
     * file is no readable APK.
     */
    public static List<Object> getLabelAndIcon(Context context, String apkPath) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(apkPath, 0);
            if (info == null || info.applicationInfo == null) {
                return null;
            }
            ApplicationInfo appInfo = info.applicationInfo;
            // The archive is not installed, so its resources have to be pointed at the file.
            appInfo.sourceDir = apkPath;
            appInfo.publicSourceDir = apkPath;
            List<Object> result = new ArrayList<Object>(2);
            result.add(appInfo.loadLabel(pm));
            result.add(appInfo.loadIcon(pm));
            return result;
        } catch (Throwable t) {
            FileLog.logError(TAG, "getLabelAndIcon " + t.toString());
            return null;
        }
    }

    /**
     * The signing certificate of the APK at apkPath in the form Signature.toCharsString gives (hex),
     * as an installed package's signature compares; null when the file is no readable signed APK.
     */
    public static String getSignatureHex(String apkPath) {
        try {
            PackageInfo info = app.AppContext.context.getPackageManager()
                    .getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            if (info == null || info.signatures == null || info.signatures.length == 0) {
                return null;
            }
            return info.signatures[0].toCharsString();
        } catch (Exception e) {
            FileLog.logError(TAG, "getSignatureHex: " + e);
            return null;
        }
    }
}
