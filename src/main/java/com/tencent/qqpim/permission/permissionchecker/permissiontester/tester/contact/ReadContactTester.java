/*
 * Judges contact read access first by counting contacts inside the shared contact-query lock, and
 * a positive count settles it. Otherwise the store may be empty or unreadable, so the insert, read
 * and delete cycle runs without the lock and its answer is returned.
 */
package com.tencent.qqpim.permission.permissionchecker.permissiontester.tester.contact;

import com.tencent.qqpim.permission.permissionchecker.permissiontester.IPermissionTester;
import com.tencent.wscl.wslib.platform.FileLog;

import app.AppContext;

public class ReadContactTester implements IPermissionTester {

    private static final String TAG = ReadContactTester.class.getSimpleName();

    @Override
    public boolean test() {
        FileLog.logInfo(TAG, "test");
        try {
            if (ContactNumUtil.getLocalContactNum(AppContext.context) > 0) {
                FileLog.logInfo(TAG, "judge by read num, result true");
                return true;
            } else {
                boolean judgeResult = ContactPermCheckByInsertingItemUtil.isContactPermissionGranted(false);
                FileLog.logInfo(TAG, "judge by insert and delete , result " + Boolean.toString(judgeResult));
                return judgeResult;
            }
        } catch (Exception e) {
            FileLog.logError(TAG, e.getMessage());
        }
        return false;
    }
}
