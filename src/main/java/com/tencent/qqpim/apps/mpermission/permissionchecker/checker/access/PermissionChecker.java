/*
 * Checks several permissions at once. Each permission gets its own checker from
 * PermissionCheckerFactory and is checked against the app-wide context held in AppContextHolder.
 * Returns false at the first denial, and true for an empty argument list.
 */
package com.tencent.qqpim.apps.mpermission.permissionchecker.checker.access;

import com.tencent.qqpim.apps.mpermission.permissionchecker.PermissionCheckerFactory;
import com.tencent.wscl.wslib.platform.Logger;

import bratetec.AppContextHolder;

public class PermissionChecker{

    private static final String TAG = "PermissionChecker";

    public static boolean checkPermission(String... strArr) {
        for (String permission : strArr) {
            if (!PermissionCheckerFactory.getPermissionChecker(permission)
                    .hasPermission(AppContextHolder.context, permission)) {
                // Once one permission is denied, the later permissions in the array are not
                // checked.
                Logger.e(TAG, "PERMISSION DENIED : " + permission);
                return false;
            } else {
                Logger.e(TAG, "PERMISSION ALLOWED : " + permission);
            }
        }
        return true;
    }
}
