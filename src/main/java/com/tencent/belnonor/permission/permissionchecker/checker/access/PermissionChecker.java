package com.tencent.belnonor.permission.permissionchecker.checker.access;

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
        // Stops at the first denied permission, so later ones are never checked; an empty argument
        // list returns true.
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
}
