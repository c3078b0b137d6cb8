/*
 * Judges contact access solely by the insert, read and delete cycle, run without the shared lock.
 * Any exception escaping that cycle is logged and reported as not granted.
 */
package com.tencent.qqpim.permission.permissionchecker.permissiontester.tester.contact;

import com.tencent.qqpim.permission.permissionchecker.permissiontester.IPermissionTester;
import com.tencent.wscl.wslib.platform.FileLog;

public class ReadAndWriteContactTester implements IPermissionTester {

    private static final String TAG = ReadAndWriteContactTester.class.getSimpleName();

    @Override
    public boolean test() {
        FileLog.logInfo(TAG, "test");
        try {
            boolean judgeResult = ContactPermCheckByInsertingItemUtil.isContactPermissionGranted(false);
            FileLog.logInfo(TAG, "check by insert and delete, result : " + Boolean.toString(judgeResult));
            return judgeResult;
        } catch (Exception e) {
            FileLog.logError(TAG, e.getMessage());
        }
        return false;
    }
}
