/*
 * Determines the auto-start state on one vendor's devices in one of two ways, chosen by the
 * version number of a system package. Up to 306 it scans boot-completed receivers, and above that
 * it queries a roster content provider. Both ways return HASPERMISSION, NOPERMISSION or UNKNOW,
 * the last whenever an exception is caught. hasAutoStartupPermission treats UNKNOW as granted, so
 * only a definite NOPERMISSION yields false.
 */
package com.tencent.belnonor.permission.utils;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.AppContext;

public class GioneePermissionChecker {


    public static boolean hasAutoStartupPermission() {
        AutostartPermissionState autostartPermissionState = checkAutoStartupPermission();
        if (autostartPermissionState == AutostartPermissionState.HASPERMISSION || autostartPermissionState == AutostartPermissionState.UNKNOW) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * UNKNOW means the check itself failed, not that the setting is off.
     */
    public enum AutostartPermissionState {
        HASPERMISSION,
        NOPERMISSION,
        UNKNOW
    }

    public static AutostartPermissionState checkAutoStartupPermission() {
        // Example: versionName "3.0.6" strips to 306 and takes the receiver scan, while "3.1.0"
        // gives 310 and the provider query. A missing package gives 0 and also takes the receiver
        // scan.
        if (getSoftManagerVerNum() <= 306) {
            return isGioneeAutostartPermissionT(AppContext.context);
        } else {
            return isGioneeAutostartPermission(AppContext.context);
        }
    }

    /**
     * Scans BOOT_COMPLETED receivers, including disabled ones. The permission counts as granted
     * when a non-system com.tencent.belnonor receiver is not explicitly disabled, and the default
     * enabled state counts as enabled.
     */
    public static AutostartPermissionState isGioneeAutostartPermissionT(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            Intent actionIntent = new Intent(Intent.ACTION_BOOT_COMPLETED);
            List<ResolveInfo> receivers;
            // MATCH_DISABLED_COMPONENTS also returns receivers disabled in the manifest, so the
            // enabled-setting check below decides instead.
            receivers = pm.queryBroadcastReceivers(actionIntent, PackageManager.MATCH_DISABLED_COMPONENTS);

            if (receivers == null) {
                return AutostartPermissionState.NOPERMISSION;
            }
            for (ResolveInfo ri : receivers) {
                ApplicationInfo appInfo = ri.activityInfo.applicationInfo;
                // System apps are skipped. Only receivers of the fixed package name count, and the
                // first one that is not explicitly disabled returns at once.
                boolean preSystem = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                if (!preSystem && appInfo.packageName.equals("com.tencent.belnonor")) {
                    if (pm.getComponentEnabledSetting(new ComponentName(appInfo.packageName, ri.activityInfo.name)) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                        return AutostartPermissionState.HASPERMISSION;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return AutostartPermissionState.UNKNOW;
        }
        // Reached when the list is empty or every matching receiver is disabled.
        return AutostartPermissionState.NOPERMISSION;
    }

    public static AutostartPermissionState isGioneeAutostartPermission(Context context) {
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = null;
        try {
            String packagename = "com.tencent.belnonor";
            Uri uri = Uri.parse("content://com.amigo.settings.RosterProvider/rosters");
            // Any row for the package with usertype allowboot counts as granted; a null cursor or
            // zero rows give NOPERMISSION.
            String select = "usertype = 'allowboot' and packagename = ?";
            cursor = cr.query(uri, null, select, new String[]{packagename}, null);
            if (null != cursor && cursor.getCount() > 0) {
                return AutostartPermissionState.HASPERMISSION;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return AutostartPermissionState.UNKNOW;
        } finally {
            // Runs on every path, including the early HASPERMISSION return, so the cursor is
            // closed.
            if (null != cursor && !cursor.isClosed()) {
                try {
                    cursor.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
        return AutostartPermissionState.NOPERMISSION;
    }

    private static String getSoftManagerVer() {
        // Stays empty when the package is missing, because the lookup exception is caught.
        String versionName = "";
        try {
            PackageInfo packageInfo = AppContext.context.getPackageManager().getPackageInfo("com.gionee.softmanager",
                    0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    private static int getSoftManagerVerNum() {
        int versionNum = 0;
        String versionName = getSoftManagerVer();
        if (!TextUtils.isEmpty(versionName)) {
            // Removes every non-digit, so "3.0.6" becomes "306". A name with no digits, or with
            // more digits than an int holds, fails to parse and keeps 0.
            Pattern p = Pattern.compile("[^0-9]");
            Matcher m = p.matcher(versionName);
            try {
                versionNum = Integer.valueOf(m.replaceAll("").trim());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return versionNum;
    }

}
