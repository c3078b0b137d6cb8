/*
 * Reports whether this app may start itself in the background by reading the phone vendor's
 * permission content providers. On API level 25 and above it reads one provider row for the app's
 * own package. Below that it parses the version name of the vendor's security app: version 2.0
 * uses a forbidden-list provider, and other versions use the permission-manager app's provider,
 * falling back to the forbidden list when that app isn't installed. The boolean and enum entry
 * points run the same selection and differ only in whether UNKNOW collapses to false.
 */
package com.tencent.belnonor.permission.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.tencent.wscl.wslib.platform.FileLog;

import app.AppContext;

/**
 * Vivo权限管控的检测接口，一般直接调用{@link VivoPermissionChecker#hasAutoStartupPermission() VivoPermissionChecker.hasAutoStartupPermission()}
 */
public class VivoPermissionChecker {
    private static final String TAG = VivoPermissionChecker.class.getSimpleName();

    /**
     * Values of the currentstate column, where 0 means background start-up is allowed;
     * queryAllowStateByPkgName compares the integer, while vivo712permission compares the string
     * "0".
     */
    private static final int      STATE_ALLOWED                                = 0;
    private static final int      STATE_FORBIDDEN                              = 1;
    private static final String   PKGNAME                                      = "pkgname";
    private static final String   CURRENT_STATE                                = "currentstate";

    /**
     * Provider table keyed by pkgname with a currentstate column, read by vivo712permission and,
     * on older systems, by queryAllowStateByPkgName.
     */
    private static Uri            CONTENT_URI                                  = Uri.parse("content://com.vivo.permissionmanager.provider.permission/bg_start_up_apps");

    /**
     * 跳转页面的结果
     */
    public enum PageJumpResult {
        /**
         * 跳转进体验管家（不一定是我们的自动启动权限弹窗）
         */
        MAIN_PAGE,
        /**
         * 确定跳转进入自启权限界面
         */
        PERMISSION_PAGE,
        /**
         * 无法跳转
         */
        FAIL
    }

    /**
     * UNKNOW comes from a provider query that throws, or on API level 25 and above from a missing
     * row, so callers can tell an unreadable state from a denied one.
     */
    public enum AutostartPermissionState {
        HASPERMISSION, NOPERMISSION, UNKNOW
    }

    /**
     * 判断vivo手机是否开启了自动启动权限
     */
    public static boolean hasAutoStartupPermission() {
        // From API level 25 the single provider lookup decides; UNKNOW counts as no permission
        // here.
        if (Build.VERSION.SDK_INT >= 25) {
            return vivo712permission() == AutostartPermissionState.HASPERMISSION;
        }
        // Example: version name 2.0.3 gives version1=2 and version2=0, which takes the 2.0 path;
        // 3.1 takes the other path. A single-part name like 2 leaves version2 at 0 and also counts
        // as 2.0.
        String[] version = getIGuanjiaVer().split("\\.");
        if (version == null) {
            return false;
        }

        int version1 = 0;
        int version2 = 0;
        // Parse failures are swallowed, so a non-numeric or empty part leaves the default 0 and
        // the check goes on with the non-2.0 path.
        try {
            version1 = Integer.valueOf(version[0]);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            if (version.length >= 2) {
                version2 = Integer.valueOf(version[1]);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (version1 == 2 && version2 == 0) {
            return isAutostartPermissionVersion2(AppContext.context) == AutostartPermissionState.HASPERMISSION;
        } else {
            return isAutostartPermissionMoreThanVersion2(AppContext.context) == AutostartPermissionState.HASPERMISSION;
        }
    }

    /**
     * Same version selection as hasAutoStartupPermission, but the three-way state is returned
     * unchanged.
     */
    public static AutostartPermissionState checkStartupPermission() {
        if (Build.VERSION.SDK_INT >= 25) {
            return vivo712permission();
        }
        String[] version = getIGuanjiaVer().split("\\.");
        if (version == null) {
            return AutostartPermissionState.UNKNOW;
        }

        int version1 = 0;
        int version2 = 0;
        try {
            version1 = Integer.valueOf(version[0]);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            if (version.length >= 2) {
                version2 = Integer.valueOf(version[1]);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (version1 == 2 && version2 == 0) {
            return isAutostartPermissionVersion2(AppContext.context);
        } else {
            return isAutostartPermissionMoreThanVersion2(AppContext.context);
        }
    }

    /**
     * Queries the provider for this app's own package and decides from the first row only: "0"
     * means allowed, and any other value means denied. No row or a null cursor gives UNKNOW, as
     * does any exception, such as a null currentstate value. The cursor is closed on every path.
     */
    private static AutostartPermissionState vivo712permission() {
        ContentResolver contentResolver = AppContext.context.getContentResolver();
        Cursor cursor = null;
        try {

            cursor = contentResolver.query(CONTENT_URI,
                                           null,
                                           "pkgname=?",
                                           new String[] { "com.tencent.belnonor" },
                                           null);

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String status = cursor.getString(cursor.getColumnIndex("currentstate"));
                    if (status.equals("0"))
                        return AutostartPermissionState.HASPERMISSION;
                    else
                        return AutostartPermissionState.NOPERMISSION;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return AutostartPermissionState.UNKNOW;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return AutostartPermissionState.UNKNOW;
    }

    /**
     * Returns the security app's versionName, or an empty string when the package lookup throws.
     */
    private static String getIGuanjiaVer() {
        String iguanjiaVer = "";
        try {
            iguanjiaVer = AppContext.context.getPackageManager().getPackageInfo("com.iqoo.secure", 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return iguanjiaVer;
    }

    /**
     * The provider lists apps forbidden from background start-up, so a missing row for this app,
     * or a null cursor, means the permission is granted; only a thrown exception gives UNKNOW.
     */
    private static AutostartPermissionState isAutostartPermissionVersion2(Context mContext) {
        ContentResolver contentResolver = mContext.getContentResolver();

        Cursor cursor = null;
        try {
            cursor = contentResolver.query(Uri.parse("content://com.iqoo.secure.provider.secureprovider/forbidbgstartappslist"),
                                           null,
                                           "pkgname=?",
                                           new String[]{"com.tencent.belnonor"},
                                           null);
            if (cursor == null || cursor.getCount() <= 0) {
                return AutostartPermissionState.HASPERMISSION;
            } else {
                return AutostartPermissionState.NOPERMISSION;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return AutostartPermissionState.UNKNOW;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Reads currentstate for the given package; if several rows match, the last one decides. No
     * row, a null cursor or an exception leaves the result false, so a failed read looks the same
     * as not allowed.
     */
    private static boolean queryAllowStateByPkgName(Context paramContext, String paramString) {
        boolean isAllowed = false;
        ContentResolver cr = paramContext.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = cr.query(CONTENT_URI, new String[]{CURRENT_STATE}, PKGNAME + "=?", new String[]{paramString}, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    if (cursor.getInt(0) == STATE_ALLOWED) {
                        isAllowed = true;
                    } else {
                        isAllowed = false;
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return isAllowed;
    }

    /**
     * When the permission-manager app is installed, its provider alone decides, and a failed read
     * becomes NOPERMISSION rather than UNKNOW. Otherwise it falls back to the same forbidden-list
     * query as the 2.0 path.
     */
    private static AutostartPermissionState isAutostartPermissionMoreThanVersion2(Context mContext) {
        if (isPermissionManagerAppExisted(mContext)) {
            boolean isallow = queryAllowStateByPkgName(AppContext.context, "com.tencent.belnonor");
            if (isallow) {
                return AutostartPermissionState.HASPERMISSION;
            } else {
                return AutostartPermissionState.NOPERMISSION;
            }
        }
        ContentResolver contentResolver = mContext.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(Uri.parse("content://com.iqoo.secure.provider.secureprovider/forbidbgstartappslist"),
                                           null,
                                           "pkgname=?",
                                           new String[]{"com.tencent.belnonor"},
                                           null);
            if (cursor == null || cursor.getCount() <= 0) {
                return AutostartPermissionState.HASPERMISSION;
            } else {
                return AutostartPermissionState.NOPERMISSION;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return AutostartPermissionState.UNKNOW;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Only checks that the package is installed; a missing package is logged and yields false.
     */
    private static boolean isPermissionManagerAppExisted(Context mContext) {
        boolean result = false;
        PackageManager pm = mContext.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = pm.getApplicationInfo("com.vivo.permissionmanager", 0);
        } catch (PackageManager.NameNotFoundException e) {
            FileLog.logInfo(TAG, "com.vivo.permissionmanager apk is not exsisted !");
        }

        result = applicationInfo != null;
        return result;
    }

}
