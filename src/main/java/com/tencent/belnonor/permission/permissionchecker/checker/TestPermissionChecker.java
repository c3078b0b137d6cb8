/*
 * Decides each permission by running the tester TesterFactory returns for it and trusting its
 * test() result. The first failing test makes the whole list denied. A null or empty list counts
 * as granted.
 */
package com.tencent.belnonor.permission.permissionchecker.checker;

import android.content.Context;

import com.tencent.belnonor.permission.permissionchecker.IPermissionChecker;
import com.tencent.qqpim.permission.permissionchecker.permissiontester.TesterFactory;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.Arrays;
import java.util.List;

/**
 * 通过执行相应的操作判断是否有权限，操作成功则认为有权限，否则认为无权限
 */
@SuppressWarnings("unused")
public class TestPermissionChecker implements IPermissionChecker {

    private static final String TAG = TestPermissionChecker.class.getSimpleName();

    public TestPermissionChecker() {
        FileLog.logInfo(TAG, "TestPermissionChecker");
    }

    @Override
    public boolean hasPermission(Context contextIn, String... permissionsIn) {
        return hasPermission(contextIn, Arrays.asList(permissionsIn));
    }

    @Override
    public boolean hasPermission(Context contextIn, List<String> permissionsIn) {
        if (permissionsIn == null || permissionsIn.size() == 0) {
            return true;
        }

        for (String permission : permissionsIn) {
            // Blank entries are skipped, so a list holding only blanks returns true.
            if (StringUtil.isBlank(permission)) {
                continue;
            }
            // Testers run in list order and stop at the first failure. For [A passes, B fails, C],
            // C is never tested and the result is false. Each pass is logged.
            if (!TesterFactory.getTester(permission).test()) {
                // 有一个权限检测不通过就算无权限
                FileLog.logInfo(TAG, "CHECK FALSE :" + permission);
                return false;
            } else {
                FileLog.logInfo(TAG, "CHECK TRUE :" + permission);
            }
        }

        return true;
    }
}
