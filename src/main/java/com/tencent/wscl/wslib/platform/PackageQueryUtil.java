package com.tencent.wscl.wslib.platform;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Queries of the package manager: activities that handle an intent, installed packages and
 * installed applications. A failing query (the package manager dies, or the answer is too large
 * for the binder) is logged and gives an empty list, never null.
 */
public class PackageQueryUtil {

    private static final String TAG = "PackageQueryUtil";

    /**
     * Activities that can handle the intent, as PackageManager.queryIntentActivities returns them.
     */
    public static List<ResolveInfo> queryIntentActivities(Context context, Intent intent, int flags) {
        try {
            List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, flags);
            if (list != null) {
                return list;
            }
        } catch (Exception e) {
            FileLog.logError(TAG, "queryIntentActivities " + e.toString());
        }
        return new ArrayList<ResolveInfo>();
    }

    /**
     * Installed packages with the requested flags.
     */
    public static List<PackageInfo> getInstalledPackages(Context context, int flags) {
        try {
            List<PackageInfo> list = context.getPackageManager().getInstalledPackages(flags);
            if (list != null) {
                return list;
            }
        } catch (Exception e) {
            FileLog.logError(TAG, "getInstalledPackages " + e.toString());
        }
        return new ArrayList<PackageInfo>();
    }

    /**
     * Installed applications with the requested flags.
     */
    public static List<ApplicationInfo> getInstalledApplications(Context context, int flags) {
        try {
            PackageManager pm = context.getPackageManager();
            List<ApplicationInfo> list = pm.getInstalledApplications(flags);
            if (list != null) {
                return list;
            }
        } catch (Exception e) {
            FileLog.logError(TAG, "getInstalledApplications " + e.toString());
        }
        return new ArrayList<ApplicationInfo>();
    }
}
