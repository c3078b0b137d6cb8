/*
 * Maps a custom permission name to a new checker instance through a chain of exact string
 * comparisons. The names must match the strings each checker passes to its base constructor,
 * because the checker later tests list membership by that name. Each call builds a fresh checker,
 * and the shown checkers read their state from system services and preferences rather than from
 * instance fields.
 */
package com.tencent.belnonor.permission.permissionchecker.checker.customchecker;

/**
 * 权限CustomChecker工厂
 */

public class PermissionCustomCheckerFactory {

    /**
     * 根据权限名获取权限分类器
     */
    public static CustomPermissionChecker getPermissionChecker(String permission) {
        // Stays null for any unrecognised or null name, and callers get that null back.
        CustomPermissionChecker checker = null;
        if ("AUTO_RUN".equals(permission)) {
            // 自启动权限分组
            checker = new AutoRunPermissionChecker();
        } else if ("PROCESS_PROTECT".equals(permission)) {
            // 保护权限分组
            checker = new ProcessProtectPermissionChecker();
        } else if ("USAGE_STATS".equals(permission)) {
            // 使用情况访问权限分组
            checker = new UsageStatsPermissionChecker();
        } else if ("ACCESSIBILITY_SERVICE".equals(permission)) {
            // 无障碍服务权限分组
            checker = new AccessibilityServicePermissionChecker();
        } else if ("PACKAGE_INSTALL".equals(permission)) {
            // 安装权限分组
            checker = new PackageInstallPermissionChecker();
        } else if ("CAN_DRAW_OVERLAY".equals(permission)) {
            // 悬浮窗权限分组
            checker = new CanDrawOverlayPermissionChecker();
        } else if ("NOTIFICATION".equals(permission)) {
            // 通知栏权限分组
            checker = new NotificationPermissionChecker();
        } else if ("TYPE_TOAST_WINDOW".equals(permission)) {
            // Toast窗口权限分组
            checker = new TypeToastWindowChecker();
        }

        return checker;
    }
}
