package com.tencent.qqpim.apps.mpermission.permissionchecker.permissiontester.tester.sms;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.Telephony;

import com.tencent.qqpim.apps.mpermission.permissionchecker.permissiontester.IPermissionTester;
import com.tencent.wscl.wslib.platform.Logger;

import bratetec.AppContextHolder;

/**
 * Uses the same cursor test as the call log check, applied to the SMS provider.
 */
public class ReadSMSTester implements IPermissionTester {
    private static final String TAG = ReadSMSTester.class.getSimpleName();

    @Override
    public boolean test() {
        Logger.i(TAG, "test");

        try{
            ContentResolver resolver =AppContextHolder.context.getContentResolver();
            String[] SMS_PROJECTION = new String[]{
                    "_id",
                    "address",
                    "person",
                    "body"
            };
            if(resolver != null) {
                // A non-null cursor means granted even when there are no messages. It is closed
                // unread.
                Cursor cursor = resolver.query(Telephony.Sms.CONTENT_URI, SMS_PROJECTION , null, null, null);
                if(cursor != null){
                    cursor.close();
                    return true;
                }
            }
        }catch (Exception e){
            // Any failure, including a SecurityException, is logged as a warning and reported as
            // denied.
            Logger.w(TAG, e.getMessage());
        }
        return false;

    }
}
