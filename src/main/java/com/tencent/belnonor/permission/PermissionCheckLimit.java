/*
 * Tells callers to skip permission checking on older systems from five phone makers, each with its
 * own highest API level.
 */
package com.tencent.belnonor.permission;

import android.os.Build;

import com.tencent.wscl.wslib.platform.PlatformInfo;

/**
 * 针对部分厂商的低版本系统，不进行权限检测
 */
public class PermissionCheckLimit {
    /**
     * The manufacturer is matched case-insensitively and each vendor has its own ceiling: vivo 25,
     * oppo, huawei and meizu 24, xiaomi 23. For example oppo on API 24 returns true, oppo on 25
     * returns false, and any other maker returns false.
     */
    public static boolean shouldNotCheckAndRunLimit() {
        /**
         * 只进行某些版本的某些限制
         */
        if ((PlatformInfo.getManufacturer().equalsIgnoreCase("vivo") && Build.VERSION.SDK_INT <= 25) ||
                (PlatformInfo.getManufacturer().equalsIgnoreCase("oppo") && Build.VERSION.SDK_INT <= 24) ||
                (PlatformInfo.getManufacturer().equalsIgnoreCase("huawei") && Build.VERSION.SDK_INT <= 24) ||
                (PlatformInfo.getManufacturer().equalsIgnoreCase("xiaomi") && Build.VERSION.SDK_INT <= 23) ||
                (PlatformInfo.getManufacturer().equalsIgnoreCase("meizu") && Build.VERSION.SDK_INT <= 24)) {
            return true;
        }
        return false;
    }
}
