/*
 * A custom checker whose own check always fails and whose flags say the outcome is judged by the
 * user, not by the helper; the constructor logs the tips it was given.
 */
package com.tencent.belnonor.permission.permissionchecker.checker.customchecker;

import com.tencent.wscl.wslib.platform.Logger;

/**
 * 通过用户确认进行权限检测
 */
public class UserConfirmCheckPermissionChecker extends CustomPermissionChecker {
    private static final String TAG = "UserConfirmCheckPermissionChecker";

    /**
     * 判断结果是否以告知提示结果
     *
     * @return false 告知提示即判断结果
     */
    @Override
    public boolean ifJudgeResultByHelper() {
        return false;
    }

    /**
     * 结果是否已用户结果为准
     *
     * @return true 用户确认结果为准
     */
    @Override
    public boolean ifJudgeResultByUsers() {
        return true;
    }

    public UserConfirmCheckPermissionChecker(String permissionTips) {
        super(permissionTips);
        Logger.i(TAG, "UserConfirmCheckPermissionChecker : " + permissionTips);
    }

    /**
     * 实际权限检测
     *
     * @return true 已通过
     */
    @Override
    boolean checkPermission() {
        // Always false, so this checker never passes on its own.
        return false;
    }
}
