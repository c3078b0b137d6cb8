/*
 * Reports the accessibility permission as granted exactly when the dispatcher says its service is
 * running, with no helper or user override.
 */
package com.tencent.belnonor.permission.permissionchecker.checker.customchecker;

import com.obvidor.service.monitor.AccessibilityDispatcher;

/**
 * 无障碍服务权限检查类
 *
 */
public class AccessibilityServicePermissionChecker extends CustomPermissionChecker {

    public AccessibilityServicePermissionChecker() {
        super("ACCESSIBILITY_SERVICE");
    }

    @Override
    boolean checkPermission() {
        return AccessibilityDispatcher.isServiceRunning();
    }

    @Override
    public boolean ifJudgeResultByHelper() {
        return false;
    }

    @Override
    public boolean ifJudgeResultByUsers() {
        return false;
    }

    /**
     * Left empty so no user flag is stored. Both judge switches return false, so a stored flag
     * would not be read anyway.
     */
    @Override
    public void confirmByUsers() {

    }

    @Override
    public void confirmByHelper() {

    }
}
