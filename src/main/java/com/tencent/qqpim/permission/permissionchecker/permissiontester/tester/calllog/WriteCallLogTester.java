/*
 * Probes call-log write access by inserting a throwaway incoming-call row with a fixed sample
 * number and then deleting it again. Four device models listed in the method skip the probe and
 * are reported as granted.
 */
package com.tencent.qqpim.permission.permissionchecker.permissiontester.tester.calllog;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.provider.CallLog;

import com.tencent.qqpim.permission.permissionchecker.permissiontester.IPermissionTester;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.FileLog;

import app.AppContext;

public class WriteCallLogTester  implements IPermissionTester {

    private static final String TAG = WriteCallLogTester.class.getSimpleName();

    //随便写的一个号码
    private static String SAMPLE_TEL = "100860";

    @Override
    public boolean test() {
        FileLog.logInfo(TAG, "test");

        //这些机型不做插入测试，直接认为有权限
        if (!PlatformInfo.getModel().equals("SM-J3109") && !PlatformInfo.getModel().equals("SM-G7106") && !PlatformInfo.getModel().equals("SM-N9009") && !PlatformInfo.getModel().equals("SM-A8000")){
            try {
                ContentResolver callcntResolver = AppContext.context.getContentResolver();

                ContentValues callNumValues = new ContentValues();
                callNumValues.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
                callNumValues.put(CallLog.Calls.NUMBER, SAMPLE_TEL);
                callNumValues.put(CallLog.Calls.DATE, 20180101);
                callNumValues.put(CallLog.Calls.NEW, "0");
                // The id comes from the URI that insert returns. A null or unusable URI either
                // throws, which the generic catch turns into false, or yields an id that is not
                // positive.
                long id = ContentUris.parseId( callcntResolver.insert(CallLog.Calls.CONTENT_URI, callNumValues));
                if (id > 0){
                    // Cleanup removes only the row just inserted; the delete count is not checked.
                    callcntResolver.delete(CallLog.Calls.CONTENT_URI, "_id=?", new String[]{String.valueOf(id)});
                    return true;
                }
            } catch (SecurityException e) {
                FileLog.logError(TAG, e.getMessage());
            } catch (Exception e) {
                FileLog.logError(TAG, e.getMessage());
            }
        }else{
            return true;
        }
        // Reached when the insert throws or gives no positive id.
        return false;
    }
}
