/*
 * Picks an IPermissionChecker for one permission from its kind, the SDK level, and the device
 * manufacturer and model. Dangerous permissions get a runtime-grant, app-ops or operation-test
 * checker, or a pairing of these. Settings permissions get a custom checker when one exists.
 * Everything else falls back to the operation-test checker. needRunMAndTestChecker is public and
 * also decides one branch here.
 */
package com.tencent.belnonor.permission.permissionchecker;

import android.Manifest;
import android.os.Build;

import androidx.annotation.NonNull;

import com.tencent.belnonor.permission.PermissionRequest;
import com.tencent.belnonor.permission.permissionchecker.checker.AppOpsPermissionChecker;
import com.tencent.belnonor.permission.permissionchecker.checker.GetInstalledAppsPermissionChecker;
import com.tencent.belnonor.permission.permissionchecker.checker.MAndAppOpsPermissionChecker;
import com.tencent.belnonor.permission.permissionchecker.checker.MAndTestChecker;
import com.tencent.belnonor.permission.permissionchecker.checker.MPermissionChecker;
import com.tencent.belnonor.permission.permissionchecker.checker.TestPermissionChecker;
import com.tencent.belnonor.permission.permissionchecker.checker.customchecker.CustomPermissionChecker;
import com.tencent.belnonor.permission.permissionchecker.checker.customchecker.PermissionCustomCheckerFactory;
import com.tencent.belnonor.permission.utils.PermissionUtil;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.FileLog;

@SuppressWarnings("unused")
public class PermissionCheckerFactory {
    private static final String TAG = PermissionCheckerFactory.class.getSimpleName();

    @NonNull
    public static IPermissionChecker getPermissionChecker(String permissionIn) {
        // Branches are tried top to bottom and the first match wins, so the order sets which
        // checker a device gets. Below M, two listed manufacturers use app-ops and every other
        // device uses operation tests.
        if (PermissionUtil.isDangerousPermission(permissionIn)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                if (PlatformInfo.getManufacturer().equalsIgnoreCase("xiaomi")
                        || PlatformInfo.getManufacturer().equalsIgnoreCase("vivo")) {
                    return new AppOpsPermissionChecker();
                }
                return new TestPermissionChecker();
            } else if (PlatformInfo.getManufacturer().equalsIgnoreCase("xiaomi") && PermissionRequest.isMAndAlwaysDeniedPermission(permissionIn)) {
                return new MAndAppOpsPermissionChecker();
            } else if (PlatformInfo.getManufacturer().equalsIgnoreCase("vivo") && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                return new MPermissionChecker();
            } else if (needRunMAndTestChecker(permissionIn) && !Manifest.permission.WRITE_CALL_LOG.equals(permissionIn)) {
                FileLog.logInfo(TAG, "ROM " + PlatformInfo.getRomName() + " " + PlatformInfo.getRomVersion());
                return new MAndTestChecker();
            } else if ("com.android.permission.GET_INSTALLED_APPS".equals(permissionIn)) {
                return new GetInstalledAppsPermissionChecker();
            } else {
                return new MPermissionChecker();
            }
        } else if (PermissionUtil.isSettingPermission(permissionIn)) {
            // A null result from the custom factory falls through to the operation-test fallback
            // below.
            CustomPermissionChecker checker = PermissionCustomCheckerFactory.getPermissionChecker(permissionIn);
            if (checker != null) {
                return checker;
            }
        }

        return new TestPermissionChecker();
    }

    /**
     * Returns true only when at least one permission is dangerous, the device is not the one
     * excluded model on SDK 19, the manufacturer is one of the two listed, and SDK_INT is 25 or
     * lower.
     */
    public static boolean needRunMAndTestChecker(String... permissions) {
        if (!PermissionUtil.hasADangerousPermission(permissions)) {
            return false;
        } else {
            if (PlatformInfo.getModel().equals("OPPO R7st") && PlatformInfo.getSdkVersion() == 19) {
                return false;
            }

            // Device details are logged at error level on every call that passes the checks above.
            FileLog.logError(TAG, "Manufacturer  : " + PlatformInfo.getManufacturer() + "     ROM : " + PlatformInfo.getRomName() + " " + PlatformInfo.getRomVersion()
                    + "   SDK_INT : " + Build.VERSION.SDK_INT);
            return (PlatformInfo.getManufacturer().equalsIgnoreCase("oppo") || PlatformInfo.getManufacturer().equalsIgnoreCase("vivo"))
                    && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1;
        }
    }

}
