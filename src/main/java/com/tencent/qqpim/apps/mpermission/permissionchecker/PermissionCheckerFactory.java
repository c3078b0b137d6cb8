/*
 * Picks the IPermissionChecker that answers whether one permission is granted. The choice depends
 * on whether the permission is a dangerous runtime permission or a settings-type permission, on
 * the device manufacturer, and on the SDK level. Dangerous permissions go to an app-ops,
 * runtime-grant or tester-based checker. Settings permissions go to a custom checker from
 * PermissionCustomCheckerFactory, and TestPermissionChecker is the fallback for anything else.
 * needRunMAndTestChecker holds the manufacturer and SDK rule that sends some API 23+ devices to
 * the tester-based checker, and no state is shared between calls.
 */
package com.tencent.qqpim.apps.mpermission.permissionchecker;

import android.Manifest;
import android.os.Build;

import com.tencent.qqpim.apps.mpermission.PermissionRequest;
import com.tencent.qqpim.apps.mpermission.permissionchecker.checker.AppOpsPermissionChecker;
import com.tencent.qqpim.apps.mpermission.permissionchecker.checker.MAndAppOpsPermissionChecker;
import com.tencent.qqpim.apps.mpermission.permissionchecker.checker.MAndTestChecker;
import com.tencent.qqpim.apps.mpermission.permissionchecker.checker.MPermissionChecker;
import com.tencent.qqpim.apps.mpermission.permissionchecker.checker.TestPermissionChecker;
import com.tencent.qqpim.apps.mpermission.permissionchecker.checker.customchecker.CustomPermissionChecker;
import com.tencent.qqpim.apps.mpermission.permissionchecker.checker.customchecker.PermissionCustomCheckerFactory;
import com.tencent.qqpim.apps.mpermission.utils.PermissionUtil;
import com.tencent.wscl.wslib.platform.DeviceBrandUtil;
import com.tencent.wscl.wslib.platform.Logger;

public class PermissionCheckerFactory {
    private static final String TAG = "PermissionCheckerFactory";

    /**
     * Builds a new checker for a single permission string on each call; every branch ends in a
     * constructor or a non-null custom checker, so the result is never null.
     */
    public static IPermissionChecker getPermissionChecker(String str) {
        if (PermissionUtil.isDangerousPermission(str)) {
            // Below API 23 there are no runtime grants to query, so one named manufacturer gets an
            // app-ops check and every other device gets a tester-based one.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return DeviceBrandUtil.getManufacturer().equalsIgnoreCase("xiaomi") ? new AppOpsPermissionChecker() : new TestPermissionChecker();
            }
            // On API 23+, that same manufacturer uses app-ops for the permissions
            // PermissionRequest.isMAndAlwaysDeniedPermission lists.
            if (DeviceBrandUtil.getManufacturer().equalsIgnoreCase("xiaomi") && PermissionRequest.isMAndAlwaysDeniedPermission(str)) {
                return new MAndAppOpsPermissionChecker();
            } else if (!needRunMAndTestChecker(str) || Manifest.permission.WRITE_CALL_LOG.equals(str)) {
                return new MPermissionChecker();
            } else {
                // Only the ROM name and version are logged before the tester-based checker is
                // returned.
                StringBuilder sb = new StringBuilder();
                sb.append("ROM ");
                sb.append(DeviceBrandUtil.getRomName()).append(" ");
                sb.append(DeviceBrandUtil.getRomVersion());
                Logger.i(TAG, sb.toString());
                return new MAndTestChecker();
            }
        } else {
            if (PermissionUtil.isSettingPermission(str)) {
                // A settings name the custom factory doesn't know returns null, which falls
                // through to the tester-based checker below.
                CustomPermissionChecker permissionChecker = PermissionCustomCheckerFactory.getPermissionChecker(str);
                if (permissionChecker != null) {
                    return permissionChecker;
                }
            }
            return new TestPermissionChecker();
        }
    }

    /**
     * True only when at least one argument is dangerous and the manufacturer matches one of two
     * names, case-insensitively, on SDK 25 or lower; e.g. a matching device on SDK 24 gives true,
     * and the same device on SDK 26 gives false.
     */
    public static boolean needRunMAndTestChecker(String... strArr) {
        if (!PermissionUtil.hasADangerousPermission(strArr)) {
            return false;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("Manufacturer  : ").append(DeviceBrandUtil.getManufacturer()).append("     ROM : ")
                .append(DeviceBrandUtil.getRomName()).append(" ").append(DeviceBrandUtil.getRomVersion()).append("   SDK_INT : ")
                .append(Build.VERSION.SDK_INT);
        // Logged at error level on every call that gets past the dangerous-permission test.
        Logger.e(TAG, sb.toString());
        return (DeviceBrandUtil.getManufacturer().equalsIgnoreCase("oppo") ||
                DeviceBrandUtil.getManufacturer().equalsIgnoreCase("vivo")) &&
                Build.VERSION.SDK_INT <= 25;
    }
}
