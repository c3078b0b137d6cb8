/*
 * Checks permissions through the standard runtime grant check: it asks the context whether this
 * process's pid and uid hold each permission and fails on the first PERMISSION_DENIED. A null or
 * empty list counts as granted, and the varargs overload delegates to the list version.
 */
package com.tencent.qqpim.apps.mpermission.permissionchecker.checker;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import com.tencent.qqpim.apps.mpermission.permissionchecker.IPermissionChecker;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

@TargetApi(23)
public class MPermissionChecker implements IPermissionChecker {
    private static final String TAG = "MPermissionChecker";

    public MPermissionChecker() {
        Logger.i(TAG, "MPermissionChecker");
    }

    @Override
    public boolean hasPermission(Context context, String... strArr) {
        return hasPermission(context, Arrays.asList(strArr));
    }

    @Override
    public boolean hasPermission(Context context, List<String> list) {
        if (list == null || list.size() == 0) {
            return true;
        }

        Iterator<String> iterator = list.iterator();
        while (iterator.hasNext()) {
            // Uses the calling process's own pid and uid, so the answer is for this app; any
            // result other than PERMISSION_DENIED counts as granted.
            if (context.checkPermission(iterator.next(), Process.myPid(),
                    Process.myUid()) == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }
}
