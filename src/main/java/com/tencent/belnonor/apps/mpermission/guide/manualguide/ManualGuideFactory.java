/*
 * Maps a permission key to the ManualGuide subclass that handles it, creating a new instance on
 * every call. Both contact permissions share one guide.
 */
package com.tencent.belnonor.apps.mpermission.guide.manualguide;

import android.Manifest;

public class ManualGuideFactory {
    /**
     * Each comparison puts the literal first, so a null key matches nothing and, like any
     * unrecognised key, falls through to the last return.
     */
    public static ManualGuide getManualGuide(String permission) {
        if ("PROCESS_PROTECT".equals(permission)) {//进程保护
            return new ProcessProtectManualGuide();
        } else if ("AUTO_RUN".equals(permission)) {//自启动
            return new AutoRunManualGuide();
        } else if (Manifest.permission.READ_CONTACTS.equals(permission) || Manifest.permission.WRITE_CONTACTS.equals(permission)) {//通讯录
            return new ContactManualGuide();
        } else if ("USAGE_STATS".equals(permission)) {//应用使用情况
            return new UsageStatsManualGuide();
        } else if ("ACCESSIBILITY_SERVICE".equals(permission)) {//无障碍服务
            return new AccessibilityServiceManualGuide();
        } else if ("PACKAGE_INSTALL".equals(permission)) {//安装未知应用
            return new PackageInstallManualGuide();
        } else if ("CAN_DRAW_OVERLAY".equals(permission)) {//悬浮窗
            return new CanDrawOverlayManualGuide();
        } else if ("NOTIFICATION".equals(permission)) {//通知
            return new NotificationManualGuide();
        } else if ("TYPE_TOAST_WINDOW".equals(permission)) {//system toast 点击
            return new TypeToastWindowManualGuide();
        }
        // Any key not listed above, such as a runtime permission other than the contact ones, gets
        // the brand-aware settings guide.
        return new DefaultManualGuide();
    }
}
