/*
 * Probes call-log read access by running one query on the call-log provider and treating a
 * non-null cursor as proof of access.
 */
package com.tencent.qqpim.permission.permissionchecker.permissiontester.tester.calllog;

import android.database.Cursor;
import android.provider.CallLog;

import com.tencent.qqpim.permission.permissionchecker.permissiontester.IPermissionTester;
import com.tencent.wscl.wslib.platform.FileLog;

import app.AppContext;

public class ReadCallLogTester implements IPermissionTester {

    private static final String TAG = ReadCallLogTester.class.getSimpleName();

    @Override
    public boolean test() {
        FileLog.logInfo(TAG, "test");
        try {
            final String[] PROJECTION = new String[]{
                    CallLog.Calls._ID,
                    CallLog.Calls.NUMBER,
                    CallLog.Calls.TYPE
            };
            // Only whether a cursor comes back matters, and its rows are never read, so an empty
            // call log still counts as readable.
            Cursor c = AppContext.context.getContentResolver().query(CallLog.Calls.CONTENT_URI, PROJECTION, null, null, null);
            if (c != null) {
                c.close();
                FileLog.logInfo(TAG, "judge by cursor : true");
                return true;
            }
        } catch (SecurityException e) {
            FileLog.logError(TAG, e.getMessage());
        } catch (Exception e) {
            FileLog.logError(TAG, e.getMessage());
        }
        // Reached on a null cursor or on any exception, including the SecurityException a denied
        // provider query raises.
        FileLog.logInfo(TAG, "judge by cursor : false");
        return false;
    }
}
