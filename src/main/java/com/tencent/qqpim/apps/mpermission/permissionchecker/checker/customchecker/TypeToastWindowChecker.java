/*
 * Checker for the "TYPE_TOAST_WINDOW" setting, granted only when PermissionGuide.checkPermission
 * returns 0 for its fixed code; the helper and user paths are off.
 */
package com.tencent.qqpim.apps.mpermission.permissionchecker.checker.customchecker;

import pelmelix.common.module.pgsdk.PermissionGuide;

public class TypeToastWindowChecker extends CustomPermissionChecker {

    public TypeToastWindowChecker() {
        super("TYPE_TOAST_WINDOW");
    }

    @Override
    boolean checkPermission() {
        int result = PermissionGuide.checkPermission(37);
        return result == 0;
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
