package com.tencent.qqpim.apps.mpermission.permissionchecker.permissiontester.tester.calllog;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.provider.CallLog;

import com.tencent.qqpim.apps.mpermission.permissionchecker.permissiontester.IPermissionTester;
import com.tencent.wscl.wslib.platform.Logger;

import bratetec.AppContextHolder;

/**
 * Checks write access by inserting a sample incoming entry and then deleting it.
 */
public class WriteCallLogTester implements IPermissionTester {
    private static final String TAG = WriteCallLogTester.class.getSimpleName();

    private static String SAMPLE_TEL = "100860";

    @Override
    public boolean test() {
        Logger.i(TAG, "test");

        // 以下机型不做插入测试，直接返回true
        if (Build.MODEL.equals("SM-J3109") ||
                Build.MODEL.equals("SM-G7106") ||
                Build.MODEL.equals("SM-N9009") ||
                Build.MODEL.equals("SM-A8000")) {
            // These models skip the insert and always report granted.
            return true;
        }

        try {
            ContentResolver resolver = AppContextHolder.context.getContentResolver();
            ContentValues values = new ContentValues();
            values.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
            values.put(CallLog.Calls.NUMBER, SAMPLE_TEL);
            values.put(CallLog.Calls.DATE, 20180101);
            values.put(CallLog.Calls.NEW, "0");

            Uri tempUri = resolver.insert(CallLog.Calls.CONTENT_URI, values);
            // A null insert result makes parseId throw, and the catch below then yields false.
            long result = ContentUris.parseId(tempUri);

            if (result > 0) {
                // Removes only the row just inserted.
                resolver.delete(CallLog.Calls.CONTENT_URI,
                        CallLog.Calls._ID + "=?", new String[]{String.valueOf(result)});
                return true;
            }
        } catch (SecurityException e) {
            Logger.e(TAG, e.getMessage());
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
        // Reached when the returned id is not positive or when any step throws.
        return false;
    }
}
