/*
 * Treats process protection as granted unless the utility says the protection guide should still
 * be shown. In that case, a helper flag or a user click recorded through the same utility lets the
 * base class report the permission as granted anyway.
 */
package com.tencent.belnonor.permission.permissionchecker.checker.customchecker;

import com.tencent.belnonor.permission.utils.ProcessProtectUtil;
import com.tencent.wscl.wslib.platform.FileLog;

/**
 * 进程保护 开关检查
 *
 *
 */
public class ProcessProtectPermissionChecker extends CustomPermissionChecker {
    private static final String TAG = ProcessProtectPermissionChecker.class.getSimpleName();

    public ProcessProtectPermissionChecker() {
        super("PROCESS_PROTECT");
    }

    @Override
    boolean checkPermission() {
        FileLog.logInfo(TAG, "checkPermission");
        if (ProcessProtectUtil.shouldProtectGuide()) {
            return false;
        }
        return true;
    }

    /**
     * Overrides the base preference storage so that user confirmation is kept by the utility.
     * Helper confirmation still uses the base class key.
     */
    @Override
    public void confirmByUsers() {
        ProcessProtectUtil.setHasClickAllowedProtectPermission();
    }

    @Override
    protected boolean judgeResultByUserClick(){
        return ProcessProtectUtil.hasClickAllowedProtectPermission();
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
