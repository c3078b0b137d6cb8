/*
 * Checker for the "CAN_DRAW_OVERLAY" setting, granted only when the system says the app can draw
 * over other apps. The helper path and the user path are both off, so the live check alone
 * decides.
 */
package com.tencent.qqpim.apps.mpermission.permissionchecker.checker.customchecker;

import android.os.Build;
import android.provider.Settings;

import com.tencent.wscl.wslib.platform.Logger;

import bratetec.AppContextHolder;

/**
 * canDrawOverlays检查
 */

public class CanDrawOverlayPermissionChecker extends CustomPermissionChecker {
    public static final String TAG = "CanDrawOverlayPermissionChecker";

    @Override
    public boolean ifJudgeResultByHelper() {
        return false;
    }

    @Override
    public boolean ifJudgeResultByUsers() {
        return false;
    }

    public CanDrawOverlayPermissionChecker() {
        super("CAN_DRAW_OVERLAY");
    }

    @Override
    boolean checkPermission() {
        boolean isAllow;
        // Settings.canDrawOverlays exists only from API 23, so earlier versions count as allowed.
        if (Build.VERSION.SDK_INT >= 23) {
            // Uses the shared application context, so AppContextHolder.context must be set before
            // this runs.
            isAllow = Settings.canDrawOverlays(AppContextHolder.context);
        } else {
            isAllow = true;
        }
        Logger.i(TAG, "CanDrawOverlayPermissionChecker result : " + isAllow);
        return isAllow;
    }

}
