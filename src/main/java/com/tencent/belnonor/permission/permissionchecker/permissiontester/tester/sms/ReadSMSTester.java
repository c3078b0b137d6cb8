/*
 * Probes SMS read access by querying the SMS content provider through the application-wide
 * context. Getting a cursor back means granted; a null resolver, a null cursor or any thrown
 * exception means denied.
 */
package com.tencent.belnonor.permission.permissionchecker.permissiontester.tester.sms;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.Telephony;

import com.tencent.qqpim.permission.permissionchecker.permissiontester.IPermissionTester;
import com.tencent.wscl.wslib.platform.FileLog;

import app.AppContext;

/**
 * 读取短信
 *
 */
public class ReadSMSTester implements IPermissionTester {

    private static final String TAG = ReadSMSTester.class.getSimpleName();

    @Override
    public boolean test() { //android.permission.READ_SMS
        FileLog.logInfo(TAG, "test");

        try {
            ContentResolver cr = AppContext.context.getContentResolver();
            // 查询条件
            String strSeleColumns[] = {"_id", "address", "person", "body"};
            if (cr != null) {
                // Only whether the query returns a cursor matters and its rows are never read, so
                // an empty inbox still counts as granted.
                Cursor csr = cr.query(Telephony.Sms.CONTENT_URI, strSeleColumns, null, null, null);
                if (csr != null) {
                    // The cursor is closed before returning, so the probe leaves no open cursor
                    // behind.
                    csr.close();
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            FileLog.logDebug(TAG, e.getMessage());
            return false;
        }
    }
}
