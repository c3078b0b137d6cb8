/*
 * Asks the Context whether this process holds each permission, using its own pid and uid. The
 * first PERMISSION_DENIED makes the whole list denied.
 */
package com.tencent.belnonor.permission.permissionchecker.checker;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.tencent.belnonor.permission.permissionchecker.IPermissionChecker;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.Arrays;
import java.util.List;

/**
 * M以上适用
 */
@SuppressWarnings("unused")
@TargetApi(Build.VERSION_CODES.M)
public class MPermissionChecker implements IPermissionChecker {

    private static final String TAG = MPermissionChecker.class.getSimpleName();

    public MPermissionChecker() {
        FileLog.logInfo(TAG, "MPermissionChecker");
    }

    @Override
    public boolean hasPermission(Context contextIn, String... permissionsIn) {
        return hasPermission(contextIn, Arrays.asList(permissionsIn));
    }

    @Override
    public boolean hasPermission(Context contextIn, List<String> permissionsIn) {
        if (permissionsIn == null || permissionsIn.size() == 0) {
            // Null or empty input counts as granted.
            return true;
        }

        for (String permission : permissionsIn) {

            // Permissions are checked in list order and the loop stops at the first denial. For
            // [CAMERA granted, READ_SMS denied] it returns false on the second entry.
            if (contextIn.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid()) == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }

        return true;
    }
}
