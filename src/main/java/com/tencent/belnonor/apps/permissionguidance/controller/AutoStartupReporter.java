/*
 * Reports usage counts that describe whether auto-startup permission is granted, choosing the
 * counts by device manufacturer and API level. Both public methods read the manufacturer fresh
 * through PhoneUtil, and the two methods share no state. reportPermissionState goes through the
 * private per-vendor helpers in a fixed order and reports at most one "missing" count.
 * reportAutoStartupVendorState reports a granted or not-granted count for Xiaomi, vivo or Gionee.
 * For vivo it also reports a second count that depends on a stored preference flag.
 */
package com.tencent.belnonor.apps.permissionguidance.controller;

import android.os.Build;
import android.text.TextUtils;

import com.tencent.belnonor.permission.utils.GioneePermissionController;
import com.tencent.belnonor.permission.utils.HWPermissionController;
import com.tencent.belnonor.permission.utils.OppoPermissionController;
import com.tencent.belnonor.permission.utils.VivoPermissionGuideController;
import com.tencent.belnonor.permission.utils.XiaoMiPermissionController;
import com.tencent.belnonor.sdk.utils.PhoneUtil;

import app.report2.SoftUseUploadController;
import prefs.SharedPrefsSettings;

public class AutoStartupReporter {
    public static void reportPermissionState() {
        String mf = PhoneUtil.getManufacturer();
        // Each helper matches a different manufacturer and returns false on a mismatch, so at most
        // one branch fires. A device from any other vendor, or a null or empty manufacturer,
        // reports nothing.
        if (isVivoAutoStartupMissing(mf)) {
            SoftUseUploadController.reportCount(32682, false);
            
        } else if (isHuaweiAutoStartupMissing(mf)) {
            SoftUseUploadController.reportCount(32692, false);
        } else if (isXiaomiAutoStartupMissing(mf)) {
            SoftUseUploadController.reportCount(32713, false);
        } else if (isOppoAutoStartupMissing(mf)) {
            SoftUseUploadController.reportCount(32945, false);
        } else if (isGioneeAutoStartupMissing(mf)) {
            SoftUseUploadController.reportCount(33144, false);
        }
    }

    public static void reportAutoStartupVendorState() {
        String mf = PhoneUtil.getManufacturer();
        // TextUtils.isEmpty treats null as empty, so the equalsIgnoreCase call never runs on null.
        // The manufacturer match ignores case, so "Xiaomi" and "XIAOMI" both match.
        if (!TextUtils.isEmpty(mf) && mf.equalsIgnoreCase("xiaomi") && Build.VERSION.SDK_INT >= 19) {
            if (XiaoMiPermissionController.hasAutoStartupPermission()) {
                SoftUseUploadController.reportCount(32715, false);
            } else {
                SoftUseUploadController.reportCount(32716, false);
            }

        } else if (!TextUtils.isEmpty(mf) && mf.equalsIgnoreCase("vivo")) {
            if (VivoPermissionGuideController.hasAutoStartupPermission()) {
                SoftUseUploadController.reportCount(32684, false);
                // An unset key reads as 0, so a device that never stored the flag takes the 32688
                // branch. Any non-zero value takes 32689.
                if (SharedPrefsSettings.getInstance().getInt("V_I_V_O_P_E_R_M_I_S_S_I_O_N_P_A_G_E_O_L_D_0_NEW_1", 0) == 0) {
                    SoftUseUploadController.reportCount(32688, false);
                } else {
                    SoftUseUploadController.reportCount(32689, false);
                }
            } else {
                SoftUseUploadController.reportCount(32685, false);
                // This repeats the same flag test for the not-granted case, splitting it into
                // 32701 (flag 0 or unset) and 32702 (any other value).
                if (SharedPrefsSettings.getInstance().getInt("V_I_V_O_P_E_R_M_I_S_S_I_O_N_P_A_G_E_O_L_D_0_NEW_1", 0) == 0) {
                    SoftUseUploadController.reportCount(32701, false);
                } else {
                    SoftUseUploadController.reportCount(32702, false);
                }
            }
        } else if (!TextUtils.isEmpty(mf) && mf.equalsIgnoreCase("gionee") && Build.VERSION.SDK_INT >= 21) {
            if (GioneePermissionController.hasAutoStartupPermission()) {
                SoftUseUploadController.reportCount(33146, false);
            } else {
                SoftUseUploadController.reportCount(33147, false);
            }
        }
    }

    private static boolean isGioneeAutoStartupMissing(String mf) {
        if (!TextUtils.isEmpty(mf) && mf.equalsIgnoreCase("gionee")) {
            // The result is inverted because the helper answers "missing", not "granted".
            return !GioneePermissionController.hasAutoStartupPermission();
        }
        return false;
    }

    private static boolean isOppoAutoStartupMissing(String mf) {
        // Oppo devices below API 21 return false and fall through to the Gionee check in
        // reportPermissionState.
        if (!TextUtils.isEmpty(mf) && mf.equalsIgnoreCase("oppo") && Build.VERSION.SDK_INT >= 21) {
            return !OppoPermissionController.hasAutoStartupPermission();
        }
        return false;
    }

    private static boolean isVivoAutoStartupMissing(String mf) {
        // Unlike the Huawei and Oppo helpers, vivo has no API-level condition.
        if (!TextUtils.isEmpty(mf) && mf.equalsIgnoreCase("vivo")) {
            return !VivoPermissionGuideController.hasAutoStartupPermission();
        }
        return false;
    }

    private static boolean isXiaomiAutoStartupMissing(String mf) {
        return !TextUtils.isEmpty(mf) && mf.equalsIgnoreCase("xiaomi") && Build.VERSION.SDK_INT >= 19;
    }

    private static boolean isHuaweiAutoStartupMissing(String mf) {
        if (!TextUtils.isEmpty(mf) && mf.equalsIgnoreCase("huawei") && Build.VERSION.SDK_INT >= 21) {
            return !HWPermissionController.hasAutoStartupPermission();
        }
        return false;
    }
}
