/*
 * Decides whether the app may start on its own. checkHasPermission picks a manufacturer-specific
 * test from Build.MANUFACTURER and the SDK level, and returns 1 for granted, 0 for denied or -1
 * for undecided. A fixed list of device models and display builds then forces 1.
 * checkAutoRunPermissionWithBootTime turns that code into a yes/no, falling back on
 * AutoStartupAfterBootUtil when the code is 0 or -1. The remaining checks read preference values
 * that this class never writes, apart from its own boolean flag.
 */
package com.tencent.belnonor.permission.utils;

import app.AppContext;
import app.util.AppInfo;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.tencent.wscl.wslib.platform.PlatformInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import prefs.SharedPrefsSettings;

/**
 * Auto-run permission util
 */
public class AutoRunCheckerUtil {
    /**
     * 3 min
     */
    private static final long THREE_MIN = 3 * 60 * 1000;

    /**
     * False until setHasClickAllowedAutoRunPermissionAllowed has run once; nothing in this class
     * clears the flag again.
     */
    public static boolean checkHasClickAllowedAutoRunPermissionAllowed() {
        return SharedPrefsSettings.getInstance().getBoolean("H_C_A_R_H_A", false);
    }

    /**
     * Only ever stores true, so the flag cannot be reset through this class.
     */
    public static void setHasClickAllowedAutoRunPermissionAllowed() {
        SharedPrefsSettings.getInstance().putBoolean("H_C_A_R_H_A", true);
    }

    /**
     * Only 0 and -1 can give false, and only when the process did not start within
     * AutoStartupAfterBootUtil's window after boot; 1 and any other code give true.
     */
    public static boolean checkAutoRunPermissionWithBootTime() {
        int permissionState = checkHasPermission();
        switch (permissionState) {
            case 1: {
                // do next
                return true;
            }
            // Denied and undecided are treated alike; both depend on the boot-time window.
            case -1:
            case 0: {
                if (AutoStartupAfterBootUtil.startUpAfterBootWithinLimit()) {
                    // do next
                    return true;
                }
                return false;
            }
            default: {
                return true;
            }
        }
    }

    /**
     * 检查指定权限
     */
    public static int checkHasPermission() {

        // -1 stays when no vendor branch matches. In the last three vendor branches a false check
        // also leaves -1, so only the first two branches can ever yield 0.
        int returnCode = -1;
        String manufacturerName = "";
        // If reading the manufacturer throws, the string stays empty, no vendor branch matches,
        // and only the model list below can change the result.
        try {
            manufacturerName = Build.MANUFACTURER;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Manufacturer names are compared case-insensitively and each branch also needs a minimum
        // SDK level (the last needs exactly 23); only the first matching branch runs.
        if (!TextUtils.isEmpty(manufacturerName)
                && manufacturerName.equalsIgnoreCase("xiaomi")
                && Build.VERSION.SDK_INT >= 19) {
            boolean hasPermission = hasAutoStartupPermissionForXiaomi();
            returnCode = hasPermission ? 1 : 0;
        } else if (!TextUtils.isEmpty(manufacturerName)
                && manufacturerName.equalsIgnoreCase("vivo")
                && Build.VERSION.SDK_INT >= 21) {
            boolean hasPermission = VivoPermissionChecker.hasAutoStartupPermission();
            returnCode = hasPermission ? 1 : 0;
        } else if (!TextUtils.isEmpty(manufacturerName)
                && manufacturerName.equalsIgnoreCase("huawei")
                && Build.VERSION.SDK_INT >= 21) {
            boolean hasPermission = hasAutoStartupPermissionForHuawei();
            if (hasPermission) {
                returnCode = 1;
            }
        } else if (!TextUtils.isEmpty(manufacturerName)
                && manufacturerName.equalsIgnoreCase("oppo")
                && Build.VERSION.SDK_INT >= 21) {
            boolean hasPermission = hasAutoStartupPermissionForOPPO();
            if (hasPermission) {
                returnCode = 1;
            }
        } else if (!TextUtils.isEmpty(manufacturerName) && manufacturerName.equalsIgnoreCase("gionee") && Build.VERSION.SDK_INT == 23) {
            boolean hasPermission = GioneePermissionChecker.hasAutoStartupPermission();
            if (hasPermission) {
                returnCode = 1;
            }
        }
        // Runs after the vendor checks, so a listed model or display build overrides any 0 or -1
        // with 1; three model entries match by substring, the rest exactly.
        if (PlatformInfo.getModel().equals("GM1910") || PlatformInfo.getModel().equals("GM1900") || Build.DISPLAY.equals("EVA-TL00C01B198")

            //Coolpad Y803-9
            || PlatformInfo.getModel().equals("Coolpad Y803-9") || PlatformInfo.getModel().equals("Nexus 5X")

            || PlatformInfo.getModel().equals("ONEPLUS A5000") || PlatformInfo.getModel().equals("ONEPLUS A5010")

            || Build.DISPLAY.equals("JSS15J.N9008VZMUBNE1")

            || PlatformInfo.getModel().contains("Pixel")

            || PlatformInfo.getModel().contains("J9210")

            // a6000
            || PlatformInfo.getModel().contains("ONEPLUS A6000")) {
            returnCode = 1;
        }

        return returnCode;
    }

    /**
     * 小米权限判断
     */
    @RequiresApi(api = 19)
    public static boolean hasAutoStartupPermissionForXiaomi() {
        try {
            // The annotation is not enforced at runtime, so callers on an older SDK still get here
            // and are reported as granted.
            if (AppInfo.getSdkVersion() < 19) {
                return true;
            }
            AppOpsManager appOps = (AppOpsManager) AppContext.context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = AppContext.context.getApplicationInfo();
            String pkg = AppContext.context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;
            // The op constant and checkOpNoThrow(int, int, String) are looked up by reflection; if
            // either is missing the lookup throws and the catch below returns false.
            Class appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
            Field opField = appOpsClass.getDeclaredField("OP_AUTO_START");
            // The field is static, so the object passed to get is ignored.
            int opAutoStart = (Integer) opField.get(Integer.class);
            Object result = checkOpNoThrowMethod.invoke(appOps, opAutoStart, uid, pkg);
            int m = (Integer) result;
            // Only MODE_ALLOWED counts; ignored, errored or default modes give false.
            return m == AppOpsManager.MODE_ALLOWED;
        } catch (Throwable e) {
            // ignore
        }
        return false;
    }

    /**
     * 华为权限判断
     */
    public static boolean hasAutoStartupPermissionForHuawei() {
        // One model is reported granted before any preference is read.
        if ("Nexus 6P".equals(PlatformInfo.getModel())) {
            return true;
        }
        boolean nowIsAbleToSimpleJudge = SharedPrefsSettings.getInstance().getBoolean("NOW_CAN_SIMPLE_JUDGE_SYNC_ADAPTER_OPEN_SUCCESS",
                false);
        long currentTimeForJudge = SystemClock.elapsedRealtime();
        long sLastTimeBelnoNorSetAutoStartup = SharedPrefsSettings.getInstance().getLong("L_A_S_T_T_I_M_E_Q_Q_P_A_I_O_S_T_A_R_U",
                currentTimeForJudge);
        long sLastTimeHandleOpenHuaweiAutoStartup = SharedPrefsSettings.getInstance().getLong("LAST_TIME_HANDLE_OPEN_HUAWEI_AUTO_STARTUP",
                0);

        // Granted when the flag is set or the stored long is at most THREE_MIN (180000). A missing
        // key falls back to the current elapsedRealtime; for example, 600000 after ten minutes of
        // uptime exceeds 180000, so the flag alone decides.
        return sLastTimeBelnoNorSetAutoStartup <= THREE_MIN || nowIsAbleToSimpleJudge;
    }

    /**
     * OPPO权限判断
     */
    public static boolean hasAutoStartupPermissionForOPPO() {
        boolean nowIsAbleToSimpleJudge = SharedPrefsSettings.getInstance().getBoolean("NOW_CAN_SIMPLE_JUDGE_SYNC_ADAPTER_OPEN_SUCCESS",
                false);
        long currentTimeForJudge = SystemClock.elapsedRealtime();
        long sLastTimeBelnoNorSetAutoStartup = SharedPrefsSettings.getInstance().getLong("L_A_S_T_T_I_M_E_Q_Q_P_A_I_O_S_T_A_R_U",
                currentTimeForJudge);
        long sLastTimeHandleOpenOPPOAutoStartup = SharedPrefsSettings.getInstance().getLong("LAST_TIME_HANDLE_OPEN_OPPO_AUTO_STARTUP", 0);

        // Same rule as the previous method, without the model shortcut.
        return sLastTimeBelnoNorSetAutoStartup <= THREE_MIN || nowIsAbleToSimpleJudge;
    }

}
