/*
 * Checker for the "NOTIFICATION" setting, granted only when NotificationManagerCompat reports that
 * notifications are enabled for the app, read through the shared application context. The helper
 * and user paths are off, so that live value alone decides.
 */
package com.tencent.qqpim.apps.mpermission.permissionchecker.checker.customchecker;

import androidx.core.app.NotificationManagerCompat;

import bratetec.AppContextHolder;

public class NotificationPermissionChecker extends CustomPermissionChecker {
    private static final String TAG = "NotificationPermissionChecker";

    public NotificationPermissionChecker() {
        super("NOTIFICATION");
    }

    @Override
    boolean checkPermission() {
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(AppContextHolder.context);
        return notificationManagerCompat.areNotificationsEnabled();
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
