/*
 * Thin PackageManager helpers that return this app's package name, test whether a package is
 * installed, and start a package's launcher activity.
 */
package vip;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class PackageUtils {

    /**
     * Returns an empty string if the lookup throws. The method is synchronized on the class, so
     * callers run one at a time.
     */
    public static synchronized String getAppPackageName(Context context) {
        String packageName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            packageName = packageInfo.packageName;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return packageName;
    }

    // 应用是否安装
    public static boolean isAppInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        // Any throwable from the lookup yields null, which counts as not installed.
        PackageInfo info = getPackageInfo3(context, packageName);
        return info != null;
    }

    public static void launchApp(Context context, String packageName) {
        // Does nothing when no launch intent exists, such as for a package that is not installed.
        // NEW_TASK is set because the context may not be an Activity.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launchIntent != null) {
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launchIntent);
        }
    }

    private static PackageInfo getPackageInfo3(Context context, String packageName) {
        PackageInfo pi = null;
        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(packageName, 0);
        } catch (Throwable ex) {

        }
        return pi;
    }
}
