/*
 * Wraps PermissionGuide.hasAdapterSolution for the two names that changeToTaijiPermission
 * recognizes. Each check converts the name to an integer code, returns false for unknown names,
 * and reads the adapter's answer: 2 or 3 means a manual solution, 1 or 3 an automatic one.
 */
package com.tencent.belnonor.apps.mpermission.utils;

import com.tencent.wscl.wslib.platform.Logger;

import pelmelix.common.module.pgsdk.PermissionGuide;

/**
 * taiji 的一些能力封装
 */

public class SolutionUtils {
    private static final String TAG = "SolutionUtils";

    /**
     * 是否存在手动引导解决方案
     * 
     * @param permission 权限名
     * @return 是否具有手动解决方案
     */
    public static boolean hasManualGuideSolution(String permission) {
        Logger.i(TAG, "check hasManualGuideSolution  : " + permission);
        boolean result = false;
        int taijiPermission = changeToTaijiPermission(permission);
        if (taijiPermission == -1) {
            return false;
        }
        // hasAdapterSolution runs a second time whenever its first result is not 2, because of the
        // short-circuit OR.
        if (PermissionGuide.hasAdapterSolution(taijiPermission) == 2
                || PermissionGuide.hasAdapterSolution(taijiPermission) == 3) {
            result = true;
        }

        Logger.i(TAG, "check hasManualGuideSolution  RESULT : " + result);
        return result;
    }

    /**
     * 是否存在自动引导解决方案，当前总是返回false
     * 
     * @param permission 权限名
     * @return 是否具有自动引导解决方案
     */
    public static boolean hasAutoGuideSolution(String permission) {
        Logger.i(TAG, "check hasAutoGuideSolution  : " + permission);
        boolean result = false;
        int taijiPermission = changeToTaijiPermission(permission);
        if (taijiPermission == -1) {
            return false;
        }
        if (PermissionGuide.hasAdapterSolution(taijiPermission) == 1
                || PermissionGuide.hasAdapterSolution(taijiPermission) == 3) {
            result = true;
        }
        Logger.i(TAG, "check hasAutoGuideSolution  RESULT : " + result);
        // The computed result reaches only the log line above.
        return false;
    }

    /**
     * 转换为taiji权限，-1代表非法权限
     * 
     * @param permission m权限
     * @return taiji 权限
     */
    public static int changeToTaijiPermission(String permission) {
        // Only the exact strings PROCESS_PROTECT and AUTO_RUN map, to 3 and 4. Null and every
        // other name, platform permission names included, yield -1.
        int taijiPermission = -1;
        if ("PROCESS_PROTECT".equals(permission)) {
            taijiPermission = 3;
        } else if ("AUTO_RUN".equals(permission)) {
            taijiPermission = 4;
        }
        return taijiPermission;
    }
}
