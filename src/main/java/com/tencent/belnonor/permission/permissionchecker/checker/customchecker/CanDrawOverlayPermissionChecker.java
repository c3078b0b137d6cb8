/*
 * Checks whether the app may draw overlay windows, with no helper or user override.
 */
package com.tencent.belnonor.permission.permissionchecker.checker.customchecker;

import android.os.Build;
import android.provider.Settings;

import com.tencent.wscl.wslib.platform.FileLog;

import app.AppContext;

/**
 * 权限检查类
 *
 *
 */
public class CanDrawOverlayPermissionChecker extends CustomPermissionChecker {

    public static final String TAG = CanDrawOverlayPermissionChecker.class.getSimpleName();

    public CanDrawOverlayPermissionChecker() {
        super("CAN_DRAW_OVERLAY");
    }

    @Override
    boolean checkPermission() {

        // Starts as true so that systems below API 23, which lack Settings.canDrawOverlays, count
        // as granted. From API 23 on, the setting decides.
        boolean result = true;
        if (Build.VERSION.SDK_INT >= 23) {
            result = Settings.canDrawOverlays(AppContext.context);
        }

        FileLog.logInfo(TAG, TAG + " result : " + result);
        return result;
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
