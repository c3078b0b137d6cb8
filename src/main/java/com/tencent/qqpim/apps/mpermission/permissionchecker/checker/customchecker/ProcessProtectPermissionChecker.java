/*
 * Checker for the "PROCESS_PROTECT" setting, granted when ProcessProtectUtil reports no missing
 * permission. The helper path and the user path are both on. The user confirmation is stored and
 * read through ProcessProtectUtil rather than the base preference key.
 */
package com.tencent.qqpim.apps.mpermission.permissionchecker.checker.customchecker;

import com.tencent.wscl.wslib.platform.Logger;

import permissionguide.ProcessProtectUtil;

/**
 * 进程保护权限检查
 */
public class ProcessProtectPermissionChecker extends CustomPermissionChecker {
    private static final String TAG = "ProcessProtectPermissionChecker";

    public ProcessProtectPermissionChecker() {
        super("PROCESS_PROTECT");
    }

    /**
     * 检查权限
     */
    @Override
    boolean checkPermission() {
        Logger.i(TAG, "checkPermission");
        // Negated because the utility reports that something is missing, not that it is granted.
        return !ProcessProtectUtil.isPermissionMissing();
    }

    @Override
    public void confirmByUsers() {
        // Replaces the base preference write, so judgeResultByUserClick below must read the same
        // utility.
        ProcessProtectUtil.confirmByUser();
    }

    @Override
    protected boolean judgeResultByUserClick(){
        return ProcessProtectUtil.isConfirmedByUser();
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
