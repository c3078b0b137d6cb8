/*
 * Checker for the "PACKAGE_INSTALL" setting, granted when the package manager allows this app to
 * request package installs. The helper path and the user path are both off.
 */
package com.tencent.qqpim.apps.mpermission.permissionchecker.checker.customchecker;

import android.os.Build;

import bratetec.AppContextHolder;

public class PackageInstallPermissionChecker extends CustomPermissionChecker {
    private static final String TAG = "PackageInstallPermissionChecker";

    public PackageInstallPermissionChecker() {
        super("PACKAGE_INSTALL");
    }

    @Override
    boolean checkPermission() {
        boolean canRequestPackageInstalls = false;
        // canRequestPackageInstalls exists from API 26 (O), so earlier versions treat install
        // requests as allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            canRequestPackageInstalls = AppContextHolder.context.getPackageManager().canRequestPackageInstalls();
        } else {
            canRequestPackageInstalls = true;
        }
        return canRequestPackageInstalls;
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
