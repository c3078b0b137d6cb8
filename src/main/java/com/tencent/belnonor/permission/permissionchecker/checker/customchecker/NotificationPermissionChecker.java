/*
 * Treats notifications as granted when NotificationManagerCompat reports them enabled for the app
 * context. Both override switches are off, so the system answer alone decides.
 */
package com.tencent.belnonor.permission.permissionchecker.checker.customchecker;

import androidx.core.app.NotificationManagerCompat;

import app.AppContext;

/**
 * 权限检查类
 *
 *
 */
public class NotificationPermissionChecker extends CustomPermissionChecker {

    private static final String TAG = "NotificationPermissionChecker";

    public NotificationPermissionChecker() {
        super("NOTIFICATION");
    }

    @Override
    boolean checkPermission() {
        return NotificationManagerCompat.from(AppContext.context).areNotificationsEnabled();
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
