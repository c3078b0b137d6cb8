/*
 * Checks whether the app may request package installs, with no helper or user override.
 */
package com.tencent.belnonor.permission.permissionchecker.checker.customchecker;

import android.content.pm.PackageManager;
import android.os.Build;

import app.AppContext;

/**
 * 权限检查类
 *
 *
 */
public class PackageInstallPermissionChecker extends CustomPermissionChecker {

    private static final String TAG = PackageInstallPermissionChecker.class.getSimpleName();

    public PackageInstallPermissionChecker() {
        super("PACKAGE_INSTALL");
    }

    @Override
    boolean checkPermission() {
        // canRequestPackageInstalls is only available from API 26, so earlier systems are reported
        // as granted.
        if (Build.VERSION.SDK_INT >= 26) {
            PackageManager packageManager = AppContext.context.getPackageManager();
            return packageManager.canRequestPackageInstalls();
        }
        return true;
    }

    @Override
    public boolean ifJudgeResultByHelper() {
        return false;
    }

    @Override
    public boolean ifJudgeResultByUsers() {
        return false;
    }
}
