package app.launcher;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import app.AppContext;

/**
 * Checks for and opens other installed apps by package name.
 */
public final class AppLauncher {

    private static final String TAG = "AppLauncher";

    private AppLauncher() {
    }

    /**
     * True when the package is installed; false for an empty name or an unknown package.
     */
    public static boolean isAppInstalled(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            AppContext.context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Starts the package's launcher activity in a new task. Does nothing when the package has no
     * launch intent (not installed or no launcher activity).
     */
    public static void launchApp(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        try {
            Intent intent = AppContext.context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent == null) {
                Log.i(TAG, "no launch intent for " + packageName);
                return;
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppContext.context.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "launchApp " + packageName + " failed: " + e);
        }
    }
}
