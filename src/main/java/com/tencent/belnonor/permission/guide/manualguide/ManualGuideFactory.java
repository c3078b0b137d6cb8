/*
 * Maps a permission name to its guide by comparing it against fixed strings in order. The two
 * contacts permissions share one guide, and each call returns a new instance.
 */
package com.tencent.belnonor.permission.guide.manualguide;

import android.Manifest;

/**
 * 创建手动授权引导实例.
 */
public class ManualGuideFactory {

    /**
     * 创建手动授权引导实例.
     *
     * @param permission 权限名
     * @return the manual guide
     */
    public static ManualGuide getManualGuide(String permission) {

        if ("PROCESS_PROTECT".equals(permission)) {      //保活权限
            return new ProcessProtectManualGuide();
        } else if ("AUTO_RUN".equals(permission)) {      //自启动权限
            return new AutoRunManualGuide();
        } else if (Manifest.permission.READ_CONTACTS.equals(permission)
                || Manifest.permission.WRITE_CONTACTS.equals(permission)) {      //联系人权限
            return new ContactManualGuide();
        } else if ("USAGE_STATS".equals(permission)) {      //查看使用情况权限
            return new UsageStatsManualGuide();
        } else if ("ACCESSIBILITY_SERVICE".equals(permission)) {      //辅助服务权限
            return new AccessibilityServiceManualGuide();
        } else if ("PACKAGE_INSTALL".equals(permission)) {      //安装包权限
            return new PackageInstallManualGuide();
        } else if ("CAN_DRAW_OVERLAY".equals(permission)) {      //悬浮窗权限
            return new CanDrawOverlayManualGuide();
        } else if ("NOTIFICATION".equals(permission)) {      //通知权限
            return new NotificationManualGuide();
        }else if ("TYPE_TOAST_WINDOW".equals(permission)) {      //toast窗口权限
            return new TypeToastWindowManualGuide();
        }
        else {
            // Also reached for a null name, because every check calls equals on the constant
            // rather than on permission. A null name therefore yields the default guide instead of
            // throwing.
            return new DefaultManualGuide();        //其他默认跳转
        }
    }
}
