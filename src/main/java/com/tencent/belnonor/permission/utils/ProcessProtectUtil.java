/*
 * Keeps one persisted flag for whether keep-alive permission was granted, and decides whether a
 * keep-alive guide should be shown. All five flag methods read or write the same key, H_C_P_P_H_A.
 * So the click and helper variants are interchangeable, and clearAllowedProtectPermissionFlag
 * resets both.
 */
package com.tencent.belnonor.permission.utils;

import android.os.Build;

import com.tencent.belnonor.permission.taiji.PermissionGuider;
import com.tencent.wscl.wslib.platform.PlatformInfo;

import pelmelix.common.module.pgsdk.RequestCallback;

import app.report2.SoftUseUploadController;

import prefs.SharedPrefsSettings;

/**
 * 进程保活
 * 
 */
public class ProcessProtectUtil {

    /**
     * 是否有进程保活权限
     */
    public static boolean hasProtectPermission() {
        // Equals the stored flag, which reads false until one of the setters runs.
        return hasClickAllowedProtectPermission();
    }

    public static boolean hasClickAllowedProtectPermission() {
        return SharedPrefsSettings.getInstance().getBoolean(
                "H_C_P_P_H_A", false);
    }

    public static void setHasClickAllowedProtectPermission() {
        SharedPrefsSettings.getInstance().putBoolean(
                "H_C_P_P_H_A", true);
    }

    public static boolean hasAllowedProtectPermissionByHelper() {
        return SharedPrefsSettings.getInstance().getBoolean(
                "H_C_P_P_H_A", false);
    }

    public static void setHasAllowedProtectPermissionByHelper() {
        SharedPrefsSettings.getInstance().putBoolean(
                "H_C_P_P_H_A", true);
    }
    
    public static void clearAllowedProtectPermissionFlag(){
    	SharedPrefsSettings.getInstance().putBoolean(
                "H_C_P_P_H_A", false);
    }

    /**
     * 是否有进程保活引导方案
     */
    public static boolean hasProcessProtectGuideSolution() {
        //特别处理的机型
        if (Build.DISPLAY.equals("EVA-TL00C01B198") || PlatformInfo.getModel().equals("Redmi Note 2")
                || Build.DISPLAY.equals("JSS15J.N9008VZMUBNE1") || PlatformInfo.getModel().equals("HM 1SW")) {
            // For these display builds and models, the method returns false without consulting
            // PermissionGuider; all others defer to checkSolutionState(3).
            return false;
        }
        return PermissionGuider.checkSolutionState(3);
    }

    /**
     * 是否需要弹引导：已经不具备进程保活权限 && 存在进程保活解决方案
     */
    public static boolean shouldProtectGuide() {
        // True only when the flag is unset and a solution exists, for example right after
        // clearAllowedProtectPermissionFlag on a device not excluded above.
        return !hasProtectPermission() && hasProcessProtectGuideSolution();
    }

    /**
     * 跳转到进程保活解决方案引导界面
     */
    public static void jumpToGuide() {
        // Reports the event count and the device brand, model, OS and ROM details before handing
        // off to PermissionGuider.
        SoftUseUploadController.reportCount(34759, false);
        SoftUseUploadController.reportStringParams(34825, true, PlatformInfo.getBrand(),
                PlatformInfo.getModel(), PlatformInfo.getOsVersion(), PlatformInfo.getRomName(), PlatformInfo.getRomVersion());
        PermissionGuider.guideProcessSolution();
    }

    public static void jumpToGuide(RequestCallback requestCallback) {
        // Sends the same reports as the no-argument overload, and passes the callback to
        // PermissionGuider unchanged.
        SoftUseUploadController.reportCount(34759, false);
        SoftUseUploadController.reportStringParams(34825, true, PlatformInfo.getBrand(),
                PlatformInfo.getModel(), PlatformInfo.getOsVersion(), PlatformInfo.getRomName(), PlatformInfo.getRomVersion());
        PermissionGuider.guideProcessSolution(requestCallback);
    }
}
