/*
 * Counts usage IDs that describe the device's auto-start permission state, for five manufacturers,
 * through SoftUseUploadController. Only the first branch whose name matches runs.
 */
package app.usage;

import android.os.Build;
import android.text.TextUtils;

import com.tencent.belnonor.permission.utils.GioneePermissionController;
import com.tencent.belnonor.permission.utils.HWPermissionController;
import com.tencent.belnonor.permission.utils.OppoPermissionController;
import com.tencent.belnonor.permission.utils.VivoPermissionGuideController;
import com.tencent.belnonor.permission.utils.XiaoMiPermissionController;

import app.report2.SoftUseUploadController;
import prefs.SharedPrefsSettings;

final class VendorPermissionReporter {

    public void reportState() {
        // Starts empty, so if reading Build.MANUFACTURER throws, no branch matches and nothing is
        // counted.
        String manufacturer = "";
        try {
            manufacturer = Build.MANUFACTURER;
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // Names are compared case-insensitively. The first branch needs API 19 or higher; below
        // that it counts nothing.
        if (!TextUtils.isEmpty(manufacturer) && manufacturer.equalsIgnoreCase("xiaomi")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (XiaoMiPermissionController.hasAutoStartupPermission()) {
                    SoftUseUploadController.reportCount(IDs.ID_32712, true);
                } else {
                    SoftUseUploadController.reportCount(IDs.ID_32711, true);
                }
            }
        } else if (!TextUtils.isEmpty(manufacturer) && manufacturer.equalsIgnoreCase("vivo")) {
            // This branch has no API-level check. It counts one of three IDs: permission present,
            // permission absent, or any other state.
            VivoPermissionGuideController.AutostartPermissionState state = VivoPermissionGuideController.checkStartupPermission();
            if (state == VivoPermissionGuideController.AutostartPermissionState.HASPERMISSION) {
                SoftUseUploadController.reportCount(IDs.ID_32680, true);
            } else if (state == VivoPermissionGuideController.AutostartPermissionState.NOPERMISSION) {
                SoftUseUploadController.reportCount(IDs.ID_32679, true);
            } else {
                SoftUseUploadController.reportCount(IDs.ID_32681, true);
            }

        } else if (!TextUtils.isEmpty(manufacturer) && manufacturer.equalsIgnoreCase("huawei")) {
            // Needs API 21 or higher. Success counts one ID, failure counts another.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (HWPermissionController.judgeHasOpenSuccess()) {
                    SoftUseUploadController.reportCount(IDs.ID_32691, true);

                    // The stored int defaults to -1, which adds no extra count. Any value of 0 or
                    // more counts 32694, then 32697 for 0 or 32698 for any other value; for
                    // example, 1 counts 32694 and 32698.
                    int oldOrnew = SharedPrefsSettings.getInstance().getInt("H_W_P_ER_M_I_S_S_I_O_N_P_A_G_E_O_L_D_0_N_E_W_1", -1);
                    if(oldOrnew>-1){
                        SoftUseUploadController.reportCount(IDs.ID_32694, true);
                        if(oldOrnew == 0){
                            SoftUseUploadController.reportCount(IDs.ID_32697, true);
                        }else{
                            SoftUseUploadController.reportCount(IDs.ID_32698, true);
                        }
                    }

                } else {
                    SoftUseUploadController.reportCount(IDs.ID_32690, true);
                }
            }
        } else if (!TextUtils.isEmpty(manufacturer) && manufacturer.equalsIgnoreCase("oppo")) {
            // Needs API 21 or higher, and counts one of two IDs from the permission check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (OppoPermissionController.judgeHasOpenSuccess()) {
                    SoftUseUploadController.reportCount(IDs.ID_32946, true);
                } else {
                    SoftUseUploadController.reportCount(IDs.ID_32947, true);
                }
            }
        } else if (!TextUtils.isEmpty(manufacturer) && manufacturer.equalsIgnoreCase("gionee")) {
            // Needs API 21 or higher. The three known states each count one ID; any other state
            // counts nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                GioneePermissionController.AutostartPermissionState state = GioneePermissionController.checkAutoStartupPermission();
                switch (state) {
                    case HASPERMISSION:
                        SoftUseUploadController.reportCount(IDs.ID_33148, true);
                        break;
                    case NOPERMISSION:
                        SoftUseUploadController.reportCount(IDs.ID_33149, true);
                        break;
                    case UNKNOW:
                        SoftUseUploadController.reportCount(IDs.ID_33150, true);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
