/*
 * Checker for the "USAGE_STATS" setting, granted when UsageStatsUtil reports access, and always
 * granted below API 21. Both confirm methods are empty and both paths are off, so no flag is
 * written here and no flag affects the result; only the live check decides.
 */
package com.tencent.qqpim.apps.mpermission.permissionchecker.checker.customchecker;

import android.os.Build;

import com.tencent.wscl.wslib.platform.Logger;

import usagestats.UsageStatsUtil;

/**
 * UsageStats权限检查
 */
public class UsageStatsPermissionChecker extends CustomPermissionChecker {
    private static final String TAG = "UsageStatsPermissionChecker";

    public UsageStatsPermissionChecker() {
        super("USAGE_STATS");
    }

    /**
     * 检查权限
     */
    @Override
    boolean checkPermission() {
        Logger.i(TAG, "checkPermission");
        // Below LOLLIPOP (API 21) this returns true without asking UsageStatsUtil.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return true;
        }
        return UsageStatsUtil.hasUsageStatsPermission();
    }

    @Override
    public void confirmByUsers() {
    }

    @Override
    public void confirmByHelper() {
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
