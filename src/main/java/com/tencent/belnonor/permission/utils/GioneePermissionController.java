/*
 * Checks whether this app may start automatically on Gionee phones, and opens the Gionee manager
 * so the user can allow it. checkAutoStartupPermission reads the version of
 * com.gionee.softmanager, reduced to its digits, and picks one of two probes. Older managers get a
 * check of whether this package's boot receivers are enabled. Newer ones get a query of the
 * manager's roster provider. Each probe yields an AutostartPermissionState, with UNKNOW for a
 * probe that threw. Both open methods report a usage count, launch the manager's main activity,
 * and then show a guide toast whose animation also depends on the manager version.
 */
package com.tencent.belnonor.permission.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.belnonor.permission.R;

import java.util.List;
import java.util.regex.Pattern;

import app.AppContext;

import app.report2.SoftUseUploadController;

/**
 * 金立手机权限控制器
 */
public class GioneePermissionController {

    /**
     * 是否有自启动权限
     */
    public static boolean hasAutoStartupPermission() {
        // UNKNOW counts as granted here, so only a definite NOPERMISSION result makes this return
        // false.
        AutostartPermissionState autostartPermissionState = checkAutoStartupPermission();
        if (autostartPermissionState == AutostartPermissionState.HASPERMISSION ||
                autostartPermissionState == AutostartPermissionState.UNKNOW) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 检查自启动权限状态
     */
    public static AutostartPermissionState checkAutoStartupPermission() {
        // The manager version decides the probe. 306 or below uses the boot-receiver check; this
        // includes 0, which is returned when the manager is missing or its version has no digits.
        // Anything higher queries the roster provider. For example, 3.0.6 gives 306 and the old
        // check, while 3.1.0 gives 310 and the roster query.
        if (GioneePermissionController.getSoftManagerVerNum() <= 306) {
            return GioneePermissionController.isGioneeAutostartPermissionT(AppContext.context);
        } else {
            return GioneePermissionController.isGioneeAutostartPermission(AppContext.context);
        }

    }

    /**
     * 处理打开自启动权限
     */
    public static void handleOpenAutoStartupPermissionForResultCode(Activity activity, int requestCode) {
        // The usage count is reported before the try, so it is sent even when the launch below
        // fails.
        SoftUseUploadController.reportCount(33145, false);
        try {
            Intent intent = new Intent();
            ComponentName comp = new ComponentName("com.gionee.softmanager",
                    "com.gionee.softmanager.MainActivity");
            intent.setComponent(comp);
            // If this launch throws, for instance because the manager's activity cannot be
            // resolved, the guide toast below is skipped and the error is only printed.
            activity.startActivityForResult(intent, requestCode);

            Bundle bundle = new Bundle();
            // getRawId picks the guide animation from the installed manager version.
            bundle.putInt("RAW_ID", GioneePermissionController.getRawId());
            bundle.putString("TITLE", AppContext.context.getString(R.string.vivo_open_auto_startup_title));
            ToastController.make(AppContext.context, bundle).show();
        } catch (Throwable successIgnore) {
            successIgnore.printStackTrace();
        }
    }

    /**
     * 处理打开自启动权限
     */
    public static void handleOpenAutoStartupPermission() {
        SoftUseUploadController.reportCount(33145, false);
        try {
            Intent intent = new Intent();
            ComponentName comp = new ComponentName("com.gionee.softmanager",
                    "com.gionee.softmanager.MainActivity");
            intent.setComponent(comp);
            // The launch goes through AppContext.context rather than a passed-in Activity, so
            // NEW_TASK is set to let it start outside an existing task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppContext.context.startActivity(intent);

            Bundle bundle = new Bundle();
            bundle.putInt("RAW_ID", GioneePermissionController.getRawId());
            bundle.putString("TITLE", AppContext.context.getString(R.string.vivo_open_auto_startup_title));
            ToastController.make(AppContext.context, bundle).show();
        } catch (Throwable successIgnore) {
            successIgnore.printStackTrace();
        }
    }

    /**
     * 金立管家旧版本：根据开机广播接收器是否被禁用判断
     */
    public static AutostartPermissionState isGioneeAutostartPermissionT(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            // GET_DISABLED_COMPONENTS makes disabled receivers appear in the result, so their
            // enabled state can be inspected. Without it they would be absent, and the loop would
            // fall through to NOPERMISSION.
            List<ResolveInfo> list = pm.queryBroadcastReceivers(
                    new Intent("android.intent.action.BOOT_COMPLETED"),
                    PackageManager.GET_DISABLED_COMPONENTS);
            if (list != null) {
                // System apps are skipped, and only receivers of com.tencent.belnonor are judged.
                for (ResolveInfo ri : list) {
                    ApplicationInfo applicationInfo = ri.activityInfo.applicationInfo;
                    //非系统应用
                    if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        if (applicationInfo.packageName.equals("com.tencent.belnonor")) {
                            // Only an explicitly disabled receiver is skipped. The default or
                            // enabled state counts as permission, and the first such receiver ends
                            // the scan.
                            if (pm.getComponentEnabledSetting(new ComponentName(applicationInfo
                                    .packageName, ri.activityInfo.name)) ==
                                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                                continue;
                            } else {
                                return AutostartPermissionState.HASPERMISSION;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure during the query or the scan yields UNKNOW, which
            // hasAutoStartupPermission treats as granted.
            return AutostartPermissionState.UNKNOW;
        }
        // Reached when no receiver of this package was found or every one of them was disabled.
        return AutostartPermissionState.NOPERMISSION;
    }

    /**
     * 金立管家新版本：查询自启动名单
     */
    public static AutostartPermissionState isGioneeAutostartPermission(Context context) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            String uriStr = "content://com.amigo.settings.RosterProvider/rosters";
            Uri uri_user = Uri.parse(uriStr);
            String PACKAGENAME = "com.tencent.belnonor";
            // Selects roster rows of type allowboot for this package. The package name is bound as
            // a selection argument, while the type is fixed in the selection text.
            cursor = resolver.query(uri_user, null, "usertype = 'allowboot' and packagename = ?", new String[]{PACKAGENAME}, null);

            // Any matching row means the package is on the allow-boot list. A null cursor counts
            // as no permission, not as unknown.
            if (cursor != null && cursor.getCount() > 0) {
                return AutostartPermissionState.HASPERMISSION;
            } else {
                return AutostartPermissionState.NOPERMISSION;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return AutostartPermissionState.UNKNOW;
        } finally {
            if (cursor != null) {
                if (!cursor.isClosed()) {
                    try {
                        cursor.close();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * Returns the empty string when com.gionee.softmanager is not installed or its package info
     * cannot be read.
     */
    private static String getSoftManagerVer() {
        try {
            return AppContext.context.getPackageManager().getPackageInfo("com.gionee.softmanager" , 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns 0 when the manager is absent, when its version has no digits, or when the digit
     * string is too long for an int.
     */
    private static int getSoftManagerVerNum() {
        int verNum = 0;
        String versionName = GioneePermissionController.getSoftManagerVer();
        if (!TextUtils.isEmpty(versionName)) {
            // Keeps only the digits, so "3.0.6" becomes 306; an empty or unparsable name leaves 0.
            try {
                verNum = Integer.valueOf(Pattern.compile("[^0-9]").matcher(versionName).replaceAll("").trim());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return verNum;
    }

    private static int getRawId() {
        String versionName = GioneePermissionController.getSoftManagerVer();
        // gioneestartup3 is the default, kept when the version is empty or cannot be parsed.
        int rawId = R.raw.gioneestartup3;
        if (!TextUtils.isEmpty(versionName)) {
            int verNum;
            try {
                verNum = Integer.valueOf(Pattern.compile("[^0-9]").matcher(versionName).replaceAll("").trim());
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return rawId;
            }
            // Uses the same digit-only number as getSoftManagerVerNum. Below 206 gives
            // gioneestartup2, 206 to 299 gives gioneestartup1, and 300 and up gives
            // gioneestartup3. For example, 2.0.5 becomes 205 and uses gioneestartup2, while 2.1.0
            // becomes 210 and uses gioneestartup1.
            if (verNum < 206) {
                rawId = R.raw.gioneestartup2;
            } else if (verNum < 300) {
                rawId = R.raw.gioneestartup1;
            } else {
                rawId = R.raw.gioneestartup3;
            }
        }
        return rawId;
    }


    /**
     * 自启动权限状态
     */
    public enum AutostartPermissionState {
        /**
         * 有权限
         */
        HASPERMISSION,
        /**
         * 无权限
         */
        NOPERMISSION,
        /**
         * 未知
         */
        UNKNOW
    }
}
