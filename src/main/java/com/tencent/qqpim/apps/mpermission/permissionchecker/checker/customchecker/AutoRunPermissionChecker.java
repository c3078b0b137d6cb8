/*
 * Checker for the "AUTO_RUN" setting, whose live state and user confirmation both come from
 * AutoRunUtil. Both the helper path and the user path are enabled. So
 * CustomPermissionChecker.hasPermission also passes when the helper preference flag is set, or
 * when AutoRunUtil reports a user confirmation.
 */
package com.tencent.qqpim.apps.mpermission.permissionchecker.checker.customchecker;

import com.tencent.wscl.wslib.platform.Logger;

import permissionguide.AutoRunUtil;

/**
 * 自启动权限检查
 */
public class AutoRunPermissionChecker extends CustomPermissionChecker {
    private static final String TAG = "AutoRunPermissionChecker";

    public AutoRunPermissionChecker() {
        super("AUTO_RUN");
    }

    /**
     * 检查权限
     */
    @Override
    boolean checkPermission() {
        Logger.i(TAG, "checkPermission");
        return AutoRunUtil.isAutoRunAllowed();
    }

    @Override
    public void confirmByUsers() {
        Logger.i(TAG, "confirmByUsers");
        // Replaces the base preference write, so the confirmation is whatever AutoRunUtil records.
        AutoRunUtil.confirmByUser();
    }

    @Override
    protected boolean judgeResultByUserClick(){
        // The base class's user path reads this instead of the preference key written by the base
        // confirmByUsers.
        return AutoRunUtil.isConfirmedByUser();
    }

    @Override
    public boolean ifJudgeResultByHelper() {
        return true;
    }

    @Override
    public boolean ifJudgeResultByUsers() {
        return true;
    }
}
