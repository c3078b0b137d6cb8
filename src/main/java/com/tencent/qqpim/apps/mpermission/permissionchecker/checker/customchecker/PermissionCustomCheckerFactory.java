/*
 * Maps a settings-type permission name to a new instance of the matching CustomPermissionChecker
 * subclass, and returns null for any other name.
 */
package com.tencent.qqpim.apps.mpermission.permissionchecker.checker.customchecker;

public class PermissionCustomCheckerFactory {

    public static CustomPermissionChecker getPermissionChecker(String permission) {

        // The literal comes first in each comparison, so a null permission falls through to null
        // instead of throwing. Each name here must equal the one that subclass passes to its super
        // constructor, because hasPermission checks only lists that contain that name.
        if ("AUTO_RUN".equals(permission)) {
            return new AutoRunPermissionChecker();
        } else if ("PROCESS_PROTECT".equals(permission)) {
            return new ProcessProtectPermissionChecker();
        } else if ("USAGE_STATS".equals(permission)) {
            return new UsageStatsPermissionChecker();
        } else if ("ACCESSIBILITY_SERVICE".equals(permission)) {
            return new AccessibilityServicePermissionChecker();
        } else if ("PACKAGE_INSTALL".equals(permission)) {
            return new PackageInstallPermissionChecker();
        } else if ("CAN_DRAW_OVERLAY".equals(permission)) {
            return new CanDrawOverlayPermissionChecker();
        } else if ("NOTIFICATION".equals(permission)) {
            return new NotificationPermissionChecker();
        } else if ("TYPE_TOAST_WINDOW".equals(permission)) {
            return new TypeToastWindowChecker();
        } else {
            return null;
        }
    }


}
