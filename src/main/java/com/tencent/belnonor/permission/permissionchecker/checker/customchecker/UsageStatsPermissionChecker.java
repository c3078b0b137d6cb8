/*
 * Checks usage-stats access through the helper, with no helper-flag or user override. The confirm
 * methods are left empty, so they store nothing.
 */
package com.tencent.belnonor.permission.permissionchecker.checker.customchecker;

import android.os.Build;

import app.defaults.UsageStatsHelper;
import com.tencent.wscl.wslib.platform.FileLog;

/**
 * 权限检查类
 *
 */
public class UsageStatsPermissionChecker extends CustomPermissionChecker {
    private static final String TAG = UsageStatsPermissionChecker.class.getSimpleName();

    public UsageStatsPermissionChecker() {
        super("USAGE_STATS");
    }

    @Override
    boolean checkPermission() {
        FileLog.logInfo(TAG, "checkPermission");
        // Usage-stats access only exists from Lollipop on, so older systems are reported as
        // granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return UsageStatsHelper.hasUsageStatsAccess();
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

    @Override
    public void confirmByUsers() {

    }

    @Override
    public void confirmByHelper() {

    }
}
