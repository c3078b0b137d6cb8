/*
 * Answers whether the app currently holds one or more permissions. For each permission name it
 * gets a checker from the shared factory and queries that checker with the application context.
 * The file-manager check picks its query by Android version, and on older systems it falls back to
 * the general check. Each result is written to the file log.
 */
package com.tencent.belnonor.permission.permissionchecker.checker.access;

import android.Manifest;
import android.os.Build;
import android.os.Environment;

import com.tencent.belnonor.permission.permissionchecker.IPermissionChecker;
import com.tencent.belnonor.permission.permissionchecker.PermissionCheckerFactory;
import com.tencent.wscl.wslib.platform.FileLog;

import app.AppContext;

/**
 * 权限检查器
 *
 */
public class PermissionChecker {
    private static final String TAG = PermissionChecker.class.getSimpleName();

    /**
     * 检测权限，单个权限的检测，或则多个权限的检测
     * @return true:允许获取权限, false:拒绝授予权限
     */
    public static boolean checkPermission(String... permissions) {
        // Permissions are checked in the order given, and the loop stops at the first denial, so
        // later names are never queried or logged. An empty argument list returns true.
        for (String permission : permissions) {
            IPermissionChecker checker = PermissionCheckerFactory.getPermissionChecker(permission);
            //检测到某一个权限不通过就返回false
            if (!checker.hasPermission(AppContext.context, permission)) {
                FileLog.logError(TAG, "PERMISSION DENIED : " + permission);
                return false;
            }
            FileLog.logError(TAG, "PERMISSION ALLOWED : " + permission);
        }
        return true;
    }

    /**
     * 检测是否拥有文件管理（所有文件访问）权限
     * Android 11 and up asks Environment.isExternalStorageManager; older systems need both the
     * read and the write storage permission.
     * @return true:已授予, false:未授予
     */
    public static boolean isHaveFileMangerPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            boolean granted = Environment.isExternalStorageManager();
            FileLog.logInfo(TAG, "isExternalStorageManager : " + granted);
            return granted;
        }
        return checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}
