/*
 * Checks the auto-run switch through a boot-time based utility check. When that check fails,
 * either the helper flag or a recorded user click can count as granted. User clicks are stored and
 * read through the utility rather than the base class preference key, while the helper flag still
 * uses the base class storage.
 */
package com.tencent.belnonor.permission.permissionchecker.checker.customchecker;

import com.tencent.belnonor.permission.utils.AutoRunCheckerUtil;
import com.tencent.wscl.wslib.platform.FileLog;

/**
 * 自启动开关检查
 *
 *
 */
public class AutoRunPermissionChecker extends CustomPermissionChecker{
    private static final String TAG = AutoRunPermissionChecker.class.getSimpleName();

    public AutoRunPermissionChecker() {
        super("AUTO_RUN");
    }

    @Override
    boolean checkPermission() {
        FileLog.logInfo(TAG, "checkPermission");
        return AutoRunCheckerUtil.checkAutoRunPermissionWithBootTime();
    }
    

    @Override
    public void confirmByUsers() {
        FileLog.logInfo(TAG, "confirmByUsers");
        AutoRunCheckerUtil.setHasClickAllowedAutoRunPermissionAllowed();
    }

    @Override
    protected boolean judgeResultByUserClick() {
        return AutoRunCheckerUtil.checkHasClickAllowedAutoRunPermissionAllowed();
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
