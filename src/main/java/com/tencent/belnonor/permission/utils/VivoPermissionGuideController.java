/*
 * Reads whether the app may start in the background, and opens a system settings page where the
 * user can grant that. The checks and the page jumps first read the version name of the helper
 * package named in getIGuanjiaVer. They split it on dots and branch on its first two numbers; on
 * API 25 and later the checks instead query a permission provider directly. The checks return a
 * three-state AutostartPermissionState. The two handleOpenAutoStartupPermission methods open a
 * page chosen by version, falling back to the helper package's launch page when the first launch
 * throws, and return a PageJumpResult.
 */
package com.tencent.belnonor.permission.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.tencent.belnonor.permission.R;
import com.tencent.wscl.wslib.platform.FileLog;

import app.AppContext;

import app.report2.SoftUseUploadController;

import prefs.SharedPrefsSettings;

/**
 * All members are static, and all work goes through the shared AppContext.context except where an
 * Activity is passed in; no field is reassigned after class load.
 */
public class VivoPermissionGuideController {
    /**
     * Used only as the FileLog tag when the permission manager package is not installed.
     */
    private static final String TAG = "VivoPermissionGuideController";

    /**
     * UNKNOW is returned when a provider query throws, and by vivo712permission also when no row
     * matches; callers that need a boolean treat it as no permission.
     */
    public enum AutostartPermissionState {
        HASPERMISSION,
        NOPERMISSION,
        UNKNOW
    }

    /**
     * MAIN_PAGE is returned for both the launch page and the main activity; PERMISSION_PAGE only
     * when the detail page was started without throwing.
     */
    public enum PageJumpResult {
        MAIN_PAGE,
        PERMISSION_PAGE,
        FAIL
    }

    /**
     * Boolean form of checkStartupPermission: only HASPERMISSION yields true, so UNKNOW and
     * NOPERMISSION both give false.
     */
    public static boolean hasAutoStartupPermission() {
        // API 25 (N_MR1) and later skip version parsing entirely and rely on the provider behind
        // CONTENT_URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            return (vivo712permission() == AutostartPermissionState.HASPERMISSION);
        } else {
            String vivoVerFull = getIGuanjiaVer();
            // The dot is escaped because split takes a regular expression, so "4.1.2" becomes
            // ["4", "1", "2"].
            String[] vivoVerArr = vivoVerFull.split("\\.");
            if (vivoVerArr == null) {
                return false;
            }
            // Stays 0 when the first part is not a number, which sends the call to the
            // more-than-version-2 check below.
            int vivoVerFirst = 0;
            try {
                vivoVerFirst = Integer.valueOf(vivoVerArr[0]);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            int vivoVerSecond = 0;
            // A version with no dot, such as "4", keeps the second number at 0.
            if (vivoVerArr.length >= 2) {
                try {
                    vivoVerSecond = Integer.valueOf(vivoVerArr[1]);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            // Only an exact 2.0 line takes this path, e.g. "2.0.7" gives first 2 and second 0,
            // while "2.1" does not.
            if (vivoVerFirst == 2 && vivoVerSecond == 0) {
                return (isAutostartPermissionVersion2(AppContext.context) == AutostartPermissionState.HASPERMISSION);
            }

            // Every other version, including an unparsed one that left the first number at 0, uses
            // the newer lookup.
            return (isAutostartPermissionMoreThanVersion2(AppContext.context) == AutostartPermissionState.HASPERMISSION);
        }
    }

    /**
     * Same version dispatch as hasAutoStartupPermission but keeps the three states, so a caller
     * can tell a failed query from a denial.
     */
    public static AutostartPermissionState checkStartupPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            return vivo712permission();
        } else {
            String vivoVerFull = getIGuanjiaVer();
            String[] vivoVerArr = vivoVerFull.split("\\.");
            if (vivoVerArr == null) {
                return AutostartPermissionState.UNKNOW;
            }
            int vivoVerFirst = 0;
            try {
                vivoVerFirst = Integer.valueOf(vivoVerArr[0]);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            int vivoVerSecond = 0;
            if (vivoVerArr.length >= 2) {
                try {
                    vivoVerSecond = Integer.valueOf(vivoVerArr[1]);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            if (vivoVerFirst == 2 && vivoVerSecond == 0) {
                return isAutostartPermissionVersion2(AppContext.context);
            } else {
                return isAutostartPermissionMoreThanVersion2(AppContext.context);
            }
        }
    }

    /**
     * Shared by vivo712permission and queryAllowStateByPkgName; rows are filtered by the PKGNAME
     * column and read from CURRENT_STATE.
     */
    private static Uri CONTENT_URI = Uri.parse("content://com.vivo.permissionmanager.provider.permission/bg_start_up_apps");
    /**
     * Compared as an int in queryAllowStateByPkgName, while vivo712permission compares the same
     * column as the string "0".
     */
    private static final int STATE_ALLOWED = 0;
    private static final int STATE_FORBIDDEN = 1;
    private static final String PKGNAME = "pkgname";
    private static final String CURRENT_STATE = "currentstate";

    /**
     * Looks up the fixed package name in the provider and maps its current state to a permission
     * state, with UNKNOW for no cursor, no rows or any exception.
     */
    private static AutostartPermissionState vivo712permission() {
        ContentResolver contentResolver = AppContext.context.getContentResolver();
        Cursor cursor = null;
        try {
            // A null projection returns all columns, so the state column is found by name below
            // rather than by position.
            cursor = contentResolver.query(CONTENT_URI, null, PKGNAME + "=?", new String[]{"com.tencent.belnonor"}, null);
            if (cursor != null && cursor.getCount() > 0) {
                // Only the first matching row is inspected, since both branches inside the loop
                // return.
                while (cursor.moveToNext()) {
                    String currentstate = cursor.getString(cursor.getColumnIndex(CURRENT_STATE));
                    // The string "0" means allowed; any other stored value, e.g. "1", gives
                    // NOPERMISSION.
                    if (currentstate.equals("0")) {
                        return AutostartPermissionState.HASPERMISSION;
                    }
                    return AutostartPermissionState.NOPERMISSION;
                }
            }
            return AutostartPermissionState.UNKNOW;
        } catch (Exception e) {
            e.printStackTrace();
            return AutostartPermissionState.UNKNOW;
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Activity-based variant: every page is started with startActivityForResult, so the chosen
     * page reports back to the caller's activity under activityResultCode. The decision tree
     * matches handleOpenAutoStartupPermission. After each successful jump it records a count and
     * writes 0 or 1 to the shared preference. It then shows a ToastController built from a Bundle
     * holding a raw resource id and a title.
     */
    public static PageJumpResult handleOpenAutoStartupPermissionForResultCode(Activity activity, int activityResultCode) {

        // Counted on every call, before the version is read or any page is opened.
        SoftUseUploadController.reportCount(32683, false);

        String vivoVerFull = getIGuanjiaVer();
        String[] vivoVerArr = vivoVerFull.split("\\.");
        if (vivoVerArr == null) {
            try {
                jumpToLauncherActivity(activity, activityResultCode);

                SoftUseUploadController.reportCount(32686, false);
                // 0 marks that the three-step guide path was taken; only the detail-page path
                // writes 1.
                SharedPrefsSettings.getInstance().putInt("V_I_V_O_P_E_R_M_I_S_S_I_O_N_P_A_G_E_O_L_D_0_NEW_1", 0);
                Bundle data = new Bundle();
                // ToastController.make reads the resource under RAW_ID and the text under TITLE;
                // the three-step resource pairs with the launch or main page.
                data.putInt("RAW_ID", R.raw.vivothreestep);
                data.putString("TITLE", AppContext.context.getString(R.string.vivo_open_auto_startup_title));
                ToastController.make(AppContext.context, data).show();

                return PageJumpResult.MAIN_PAGE;
            } catch (Throwable e) {
                e.printStackTrace();
                // This branch has no fallback, so a failed launch ends in FAIL.
                return PageJumpResult.FAIL;
            }
        }
        int vivoVerFirst = 0;
        try {
            vivoVerFirst = Integer.valueOf(vivoVerArr[0]);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        int vivoVerSecond = 0;
        if (vivoVerArr.length >= 2) {
            try {
                vivoVerSecond = Integer.valueOf(vivoVerArr[1]);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // iGuanjia2.0
        if (vivoVerFirst == 2 && vivoVerSecond == 0) {
            // For the 2.0 line the launch page is the only target tried; if it throws, the result
            // is FAIL.
            try {
                jumpToLauncherActivity(activity, activityResultCode);

                SoftUseUploadController.reportCount(32686, false);
                SharedPrefsSettings.getInstance().putInt("V_I_V_O_P_E_R_M_I_S_S_I_O_N_P_A_G_E_O_L_D_0_NEW_1", 0);
                Bundle data = new Bundle();
                data.putInt("RAW_ID", R.raw.vivothreestep);
                data.putString("TITLE", AppContext.context.getString(R.string.vivo_open_auto_startup_title));
                ToastController.make(AppContext.context, data).show();

                return PageJumpResult.MAIN_PAGE;
            } catch (Throwable e) {
                e.printStackTrace();
                return PageJumpResult.FAIL;
            }
        }

        // Versions 4 and up go straight to the per-app detail page, e.g. "4.2" returns
        // PERMISSION_PAGE when the launch succeeds.
        if (vivoVerFirst >= 4) {
            try {
                jumpToPermissionActivity(activity, activityResultCode);

                SoftUseUploadController.reportCount(32687, false);
                // 1 records that the one-step detail page was used.
                SharedPrefsSettings.getInstance().putInt("V_I_V_O_P_E_R_M_I_S_S_I_O_N_P_A_G_E_O_L_D_0_NEW_1", 1);
                Bundle data = new Bundle();
                data.putInt("RAW_ID", R.raw.vivoonestep);
                data.putString("TITLE", AppContext.context.getString(R.string.vivo_open_auto_startup_title));
                ToastController.make(AppContext.context, data).show();

                return PageJumpResult.PERMISSION_PAGE;
            } catch (Throwable e) {
                // When the detail page cannot be started, for instance when no activity answers
                // its action, the helper package's launch page is tried instead and the result
                // becomes MAIN_PAGE.
                try {
                    jumpToLauncherActivity(activity, activityResultCode);

                    SoftUseUploadController.reportCount(32686, false);
                    SharedPrefsSettings.getInstance().putInt("V_I_V_O_P_E_R_M_I_S_S_I_O_N_P_A_G_E_O_L_D_0_NEW_1", 0);
                    Bundle data = new Bundle();
                    data.putInt("RAW_ID", R.raw.vivothreestep);
                    data.putString("TITLE", AppContext.context.getString(R.string.vivo_open_auto_startup_title));
                    ToastController.make(AppContext.context, data).show();

                    return PageJumpResult.MAIN_PAGE;
                } catch (Throwable e2) {
                    e2.printStackTrace();
                    return PageJumpResult.FAIL;
                }
            }
        } else {
            // Versions below 4 other than 2.0, e.g. "3.5" or an unparsed version read as 0, open
            // the helper package's main activity by explicit component.
            try {
                jumpToMainActivity(activity, activityResultCode);

                SoftUseUploadController.reportCount(32686, false);
                SharedPrefsSettings.getInstance().putInt("V_I_V_O_P_E_R_M_I_S_S_I_O_N_P_A_G_E_O_L_D_0_NEW_1", 0);
                Bundle data = new Bundle();
                data.putInt("RAW_ID", R.raw.vivothreestep);
                data.putString("TITLE", AppContext.context.getString(R.string.vivo_open_auto_startup_title));
                ToastController.make(AppContext.context, data).show();

                return PageJumpResult.MAIN_PAGE;
            } catch (Throwable e) {
                // Second attempt after the main activity fails; only if this also throws does the
                // method return FAIL.
                try {
                    jumpToLauncherActivity(activity, activityResultCode);

                    SoftUseUploadController.reportCount(32686, false);
                    SharedPrefsSettings.getInstance().putInt("V_I_V_O_P_E_R_M_I_S_S_I_O_N_P_A_G_E_O_L_D_0_NEW_1", 0);
                    Bundle data = new Bundle();
                    data.putInt("RAW_ID", R.raw.vivothreestep);
                    data.putString("TITLE", AppContext.context.getString(R.string.vivo_open_auto_startup_title));
                    ToastController.make(AppContext.context, data).show();

                    return PageJumpResult.MAIN_PAGE;
                } catch (Throwable e2) {
                    e2.printStackTrace();
                    return PageJumpResult.FAIL;
                }
            }
        }
    }

    /**
     * Context-based variant of the activity method above: pages are started from
     * AppContext.context with FLAG_ACTIVITY_NEW_TASK, so no result is delivered back. The version
     * branches, counts, preference values and toasts are the same.
     */
    public static PageJumpResult handleOpenAutoStartupPermission() {
        SoftUseUploadController.reportCount(32683, false);

        String vivoVerFull = getIGuanjiaVer();
        String[] vivoVerArr = vivoVerFull.split("\\.");
        if (vivoVerArr == null) {
            try {
                // This variant wraps any launch failure in a RuntimeException, which the
                // surrounding catch turns into FAIL.
                jumpToLauncherActivity();

                SoftUseUploadController.reportCount(32686, false);
                SharedPrefsSettings.getInstance().putInt("V_I_V_O_P_E_R_M_I_S_S_I_O_N_P_A_G_E_O_L_D_0_NEW_1", 0);
                Bundle data = new Bundle();
                data.putInt("RAW_ID", R.raw.vivothreestep);
                data.putString("TITLE", AppContext.context.getString(R.string.vivo_open_auto_startup_title));
                ToastController.make(AppContext.context, data).show();

                return PageJumpResult.MAIN_PAGE;
            } catch (Throwable e) {
                e.printStackTrace();
                return PageJumpResult.FAIL;
            }
        }
        int vivoVerFirst = 0;
        try {
            vivoVerFirst = Integer.valueOf(vivoVerArr[0]);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        int vivoVerSecond = 0;
        if (vivoVerArr.length >= 2) {
            try {
                vivoVerSecond = Integer.valueOf(vivoVerArr[1]);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // iGuanjia2.0
        if (vivoVerFirst == 2 && vivoVerSecond == 0) {
            try {
                jumpToLauncherActivity();

                SoftUseUploadController.reportCount(32686, false);
                SharedPrefsSettings.getInstance().putInt("V_I_V_O_P_E_R_M_I_S_S_I_O_N_P_A_G_E_O_L_D_0_NEW_1", 0);
                Bundle data = new Bundle();
                data.putInt("RAW_ID", R.raw.vivothreestep);
                data.putString("TITLE", AppContext.context.getString(R.string.vivo_open_auto_startup_title));
                ToastController.make(AppContext.context, data).show();

                return PageJumpResult.MAIN_PAGE;
            } catch (Throwable e) {
                e.printStackTrace();
                return PageJumpResult.FAIL;
            }
        }

        // Version 4 and above first try the detail page, falling back to the launch page as in the
        // activity variant.
        if (vivoVerFirst >= 4) {
            try {
                jumpToPermissionActivity();

                SoftUseUploadController.reportCount(32687, false);
                SharedPrefsSettings.getInstance().putInt("V_I_V_O_P_E_R_M_I_S_S_I_O_N_P_A_G_E_O_L_D_0_NEW_1", 1);
                Bundle data = new Bundle();
                data.putInt("RAW_ID", R.raw.vivoonestep);
                data.putString("TITLE", AppContext.context.getString(R.string.vivo_open_auto_startup_title));
                ToastController.make(AppContext.context, data).show();

                return PageJumpResult.PERMISSION_PAGE;
            } catch (Throwable e) {
                try {
                    jumpToLauncherActivity();

                    SoftUseUploadController.reportCount(32686, false);
                    SharedPrefsSettings.getInstance().putInt("V_I_V_O_P_E_R_M_I_S_S_I_O_N_P_A_G_E_O_L_D_0_NEW_1", 0);
                    Bundle data = new Bundle();
                    data.putInt("RAW_ID", R.raw.vivothreestep);
                    data.putString("TITLE", AppContext.context.getString(R.string.vivo_open_auto_startup_title));
                    ToastController.make(AppContext.context, data).show();

                    return PageJumpResult.MAIN_PAGE;
                } catch (Throwable e2) {
                    e2.printStackTrace();
                    return PageJumpResult.FAIL;
                }
            }
        } else {
            try {
                // Main activity path for versions below 4 that are not 2.0.
                jumpToMainActivity();

                SoftUseUploadController.reportCount(32686, false);
                SharedPrefsSettings.getInstance().putInt("V_I_V_O_P_E_R_M_I_S_S_I_O_N_P_A_G_E_O_L_D_0_NEW_1", 0);
                Bundle data = new Bundle();
                data.putInt("RAW_ID", R.raw.vivothreestep);
                data.putString("TITLE", AppContext.context.getString(R.string.vivo_open_auto_startup_title));
                ToastController.make(AppContext.context, data).show();

                return PageJumpResult.MAIN_PAGE;
            } catch (Throwable e) {
                try {
                    // Fallback launch when the explicit main activity component cannot be started.
                    jumpToLauncherActivity();

                    SoftUseUploadController.reportCount(32686, false);
                    SharedPrefsSettings.getInstance().putInt("V_I_V_O_P_E_R_M_I_S_S_I_O_N_P_A_G_E_O_L_D_0_NEW_1", 0);
                    Bundle data = new Bundle();
                    data.putInt("RAW_ID", R.raw.vivothreestep);
                    data.putString("TITLE", AppContext.context.getString(R.string.vivo_open_auto_startup_title));
                    ToastController.make(AppContext.context, data).show();

                    return PageJumpResult.MAIN_PAGE;
                } catch (Throwable e2) {
                    e2.printStackTrace();
                    return PageJumpResult.FAIL;
                }
            }
        }
    }

    /**
     * Starts the helper package's main activity by explicit component name, bypassing intent
     * resolution.
     */
    private static void jumpToMainActivity() {

        Intent intent = new Intent();
        //下面为主页类名
        intent.setComponent(new ComponentName("com.iqoo.secure", "com.iqoo.secure.MainActivity"));
        // FLAG_ACTIVITY_NEW_TASK is required because the start comes from the application context
        // rather than an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContext.context.startActivity(intent);
    }

    /**
     * Same target as the context variant, but started for a result from the given activity, so no
     * new-task flag is set.
     */
    private static void jumpToMainActivity(Activity activity, int activityRequestCode) {

        Intent intent = new Intent();
        //下面为主页类名
        intent.setComponent(new ComponentName("com.iqoo.secure", "com.iqoo.secure.MainActivity"));

        activity.startActivityForResult(intent, activityRequestCode);
    }

    /**
     * Exceptions are logged here and rethrown. When no launch intent exists for the package,
     * nothing is started and an exception is thrown.
     */
    private static void jumpToLauncherActivity() {

        // Both a failed lookup and the no-intent case end in the catch, so callers only ever see a
        // RuntimeException from this method.
        try {
            PackageManager packageManager = AppContext.context.getPackageManager();
            Intent intent = packageManager.getLaunchIntentForPackage("com.iqoo.secure");

            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppContext.context.startActivity(intent);
            } else {
                throw new IllegalStateException("no launch intent for com.iqoo.secure");
            }
            
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Unlike the no-argument variant, this neither checks the looked-up intent nor catches
     * anything; any exception reaches the caller's Throwable handler.
     */
    private static void jumpToLauncherActivity(Activity activity, int activityResultCode) {

        PackageManager packageManager = activity.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage("com.iqoo.secure");
        activity.startActivityForResult(intent, activityResultCode);
    }

    /**
     * Opens the per-app permission detail page: the permission manager package when it is
     * installed, otherwise the same action name under the helper package.
     */
    private static void jumpToPermissionActivity() {
        Intent intent;
        if (isPermissionManagerAppExisted(AppContext.context)) {
            intent = new Intent("permission.intent.action.softPermissionDetail");// 目标页面action
            intent.setPackage("com.vivo.permissionmanager");
        } else {
            intent = new Intent("secure.intent.action.softPermissionDetail");
            intent.setPackage("com.iqoo.secure");
        }
        // The target page reads the package whose settings it shows from the "packagename" extra.
        intent.putExtra("packagename", "com.tencent.belnonor");// 当前app包名
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContext.context.startActivity(intent);
    }

    /**
     * Activity variant of the detail-page jump; the page is started for a result under
     * activityRequestCode, so no new-task flag is added.
     */
    private static void jumpToPermissionActivity(Activity activity, int activityRequestCode) {
        Intent intent;
        if (isPermissionManagerAppExisted(AppContext.context)) {
            intent = new Intent("permission.intent.action.softPermissionDetail");// 目标页面action
            intent.setPackage("com.vivo.permissionmanager");
        } else {
            intent = new Intent("secure.intent.action.softPermissionDetail");
            intent.setPackage("com.iqoo.secure");
        }
        intent.putExtra("packagename", "com.tencent.belnonor");// 当前app包名
        activity.startActivityForResult(intent, activityRequestCode);
    }

    /**
     * Returns the helper package's version name, or the initial empty value when the lookup
     * throws, e.g. when the package is not installed; callers then fail to parse it and use 0.
     */
    private static String getIGuanjiaVer() {
        String versionName = "";
        try {
            // Flags 0 asks only for basic package info, which is enough for versionName.
            PackageInfo packageInfo = AppContext.context.getPackageManager().getPackageInfo("com.iqoo.secure", 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return versionName;
        }

        return versionName;
    }

    /**
     * Check used for the 2.0 line: the provider lists packages forbidden to start in the
     * background. Any matching row means NOPERMISSION; no rows or a null cursor mean
     * HASPERMISSION, and only an exception gives UNKNOW.
     */
    private static AutostartPermissionState isAutostartPermissionVersion2(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(Uri.parse("content://com.iqoo.secure.provider.secureprovider/forbidbgstartappslist"), null, "pkgname=?", new String[]{"com.tencent.belnonor"}, null);
            if (cursor != null && cursor.getCount() > 0) {
                return AutostartPermissionState.NOPERMISSION;
            }
            return AutostartPermissionState.HASPERMISSION;
        } catch (Exception e) {
            e.printStackTrace();
            return AutostartPermissionState.UNKNOW;
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns whether the provider marks the package as allowed, and false when the cursor is
     * null, when there are no rows or when the query throws.
     */
    private static boolean queryAllowStateByPkgName(Context context, String packageName) {
        boolean ret = false;
        Cursor cursor = null;
        ContentResolver contentResolver = context.getContentResolver();
        try {

            // Only CURRENT_STATE is projected, which is why the value is read at column index 0.
            cursor = contentResolver.query(CONTENT_URI, new String[]{CURRENT_STATE}, PKGNAME + "=?", new String[]{packageName}, null);

            if (null == cursor) {
                return ret;
            }
            // Every matching row is visited and each overwrites the result, so the last row
            // decides; e.g. rows 0 then 1 give false.
            if (cursor.moveToFirst()) {
                do {
                    // STATE_ALLOWED is 0, so only an exact 0 counts as allowed; STATE_FORBIDDEN or
                    // any other value gives false.
                    ret = (cursor.getInt(0) == STATE_ALLOWED);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * Check for versions other than 2.0 on systems below API 25. With the permission manager
     * installed, its provider decides and the result is only ever HASPERMISSION or NOPERMISSION,
     * since that lookup maps errors to false. Without it, the same forbidden-list query as the 2.0
     * check is used.
     */
    private static AutostartPermissionState isAutostartPermissionMoreThanVersion2(Context context) {
        if (isPermissionManagerAppExisted(context)) {
            // This lookup uses AppContext.context, not the context argument passed in.
            boolean rt = VivoPermissionGuideController.queryAllowStateByPkgName(AppContext.context, "com.tencent.belnonor");
            if (rt) {
                return AutostartPermissionState.HASPERMISSION;
            } else {
                return AutostartPermissionState.NOPERMISSION;
            }
        } else {
            ContentResolver contentResolver = context.getContentResolver();
            Cursor cursor = null;
            try {
                // Same forbidden-list provider as isAutostartPermissionVersion2; any row for the
                // package means background start is blocked.
                cursor = contentResolver.query( Uri.parse("content://com.iqoo.secure.provider.secureprovider/forbidbgstartappslist"), null, "pkgname=?", new String[] { "com.tencent.belnonor" }, null);

                if (cursor != null && cursor.getCount() > 0) {
                    return AutostartPermissionState.NOPERMISSION;
                }
            } catch (Exception e) {
                e.printStackTrace();

                return AutostartPermissionState.UNKNOW;
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
            // Reached when the cursor was null or empty, so absence from the forbidden list is
            // read as permission granted.
            return AutostartPermissionState.HASPERMISSION;
        }
    }

    /**
     * Detects the permission manager package by asking for its ApplicationInfo; a
     * NameNotFoundException is logged through FileLog and leaves info null, which yields false.
     */
    private static boolean isPermissionManagerAppExisted(Context context) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo info = null;
        try {
            info = packageManager.getApplicationInfo("com.vivo.permissionmanager", 0);
        } catch (PackageManager.NameNotFoundException e) {
            FileLog.logInfo(TAG,"com.vivo.permissionmanager apk is not exsisted !");
        }
        if (info != null) {
            return true;
        } else {
            return false;
        }
    }

}
