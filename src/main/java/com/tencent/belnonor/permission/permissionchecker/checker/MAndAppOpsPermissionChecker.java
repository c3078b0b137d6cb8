/*
 * Grants a list only when both the runtime-grant check and the app-ops check pass. Null or empty
 * input counts as granted.
 */
package com.tencent.belnonor.permission.permissionchecker.checker;

import android.content.Context;

import com.tencent.belnonor.permission.permissionchecker.IPermissionChecker;

import java.util.Arrays;
import java.util.List;

/**
 * M以上适用
 */
@SuppressWarnings({"unused", "ConstantConditions", "WeakerAccess"})
public class MAndAppOpsPermissionChecker implements IPermissionChecker {

    private MPermissionChecker mMPermissionChecker = new MPermissionChecker();
    private AppOpsPermissionChecker mAppOpsPermissionChecker = new AppOpsPermissionChecker();

    @Override
    public boolean hasPermission(Context contextIn, String... permissionsIn) {
        return hasPermission(contextIn, Arrays.asList(permissionsIn));
    }

    @Override
    public boolean hasPermission(Context contextIn, List<String> permissionsIn) {
        if (permissionsIn == null || permissionsIn.size() == 0) {
            return true;
        }

        // && short-circuits, so app ops are queried only after every permission passes the runtime
        // check. Both inner checkers are built once per instance and log when created.
        return mMPermissionChecker.hasPermission(contextIn, permissionsIn)
                && mAppOpsPermissionChecker.hasPermission(contextIn, permissionsIn);
    }
}
