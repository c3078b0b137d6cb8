/*
 * Grants a list only when both the runtime-grant check and the operation-test check pass. Null or
 * empty input counts as granted.
 */
package com.tencent.belnonor.permission.permissionchecker.checker;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

import com.tencent.belnonor.permission.permissionchecker.IPermissionChecker;

import java.util.Arrays;
import java.util.List;

/**
 * M以上适用
 */
@TargetApi(Build.VERSION_CODES.M)
@SuppressWarnings({"unused", "ConstantConditions", "WeakerAccess"})
public class MAndTestChecker implements IPermissionChecker {

    private MPermissionChecker mMPermissionChecker = new MPermissionChecker();
    private TestPermissionChecker mTestPermissionChecker = new TestPermissionChecker();

    @Override
    public boolean hasPermission(Context contextIn, String... permissionsIn) {
        return hasPermission(contextIn, Arrays.asList(permissionsIn));
    }

    @Override
    public boolean hasPermission(Context contextIn, List<String> permissionsIn) {
        if (permissionsIn == null || permissionsIn.size() == 0) {
            return true;
        }

        // Short-circuit order matters: the operation testers, which carry out real operations, run
        // only when every permission already passes the runtime check.
        return mMPermissionChecker.hasPermission(contextIn, permissionsIn)
                && mTestPermissionChecker.hasPermission(contextIn, permissionsIn);
    }
}
