package com.tencent.qqpim.apps.mpermission.permissionchecker.permissiontester.tester.calllog;

import android.database.Cursor;
import android.provider.CallLog;

import com.tencent.qqpim.apps.mpermission.permissionchecker.permissiontester.IPermissionTester;
import com.tencent.wscl.wslib.platform.Logger;

import bratetec.AppContextHolder;

/**
 * Treats the call log as readable when a query on it returns a cursor.
 */
public class ReadCallLogTester implements IPermissionTester {
    private static final String TAG = ReadCallLogTester.class.getSimpleName();

    @Override
    public boolean test() {
        Logger.i(TAG, "test");
        String[] CALL_LOGS_PROJECTION = new String[]{
                CallLog.Calls._ID,
                CallLog.Calls.NUMBER,
                CallLog.Calls.TYPE,
        };
        try {
            // Any non-null cursor counts as granted, even with zero rows. Only its existence
            // matters, so it is closed unread.
            Cursor cursor = AppContextHolder.context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                    CALL_LOGS_PROJECTION, null, null, null);
            if (cursor != null) {
                cursor.close();
                Logger.i(TAG, "judge by cursor : true");
                return true;
            }
        } catch (SecurityException e) {
            Logger.e(TAG, e.getMessage());
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
        // Reached on a null cursor or on any exception, and both are reported as denied.
        Logger.i(TAG, "judge by cursor : false");
        return false;
    }
}
