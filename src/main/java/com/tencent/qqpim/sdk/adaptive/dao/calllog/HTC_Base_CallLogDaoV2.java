/*
 * Specializes the system call-log DAO only in how a contact id is attached when a call-log entry
 * is written. It resolves the first contact whose phone matches the entry's number and writes that
 * id into the column the caller names.
 */
package com.tencent.qqpim.sdk.adaptive.dao.calllog;

import android.content.ContentProviderOperation;
import android.content.Context;

import app.transfer.PhoneContactLookup;
import com.tencent.qqpim.sdk.sync.calllog.SYSCallLogDaoV2;
import com.tencent.belnonor.dao.contact.SYSContactDao;

/**
 * 写入通话记录时，将根据号码取得的值写入指定字段
 *
 */
public class HTC_Base_CallLogDaoV2 extends SYSCallLogDaoV2 {
    public HTC_Base_CallLogDaoV2(Context context) {
        super(context);
    }

    @Override
    protected void putContactId(Context ctx, String column, String csAddrStr,
                     ContentProviderOperation.Builder csOpBuilder) {
        // The contact id is looked up by the phone number of the address, for the given column.
        PhoneContactLookup lookup = (PhoneContactLookup) SYSContactDao.getIDao(ctx);
        // If no lookup DAO is available, or no contact matches, the column is simply not set on
        // the builder.
        if (null != lookup) {
            String contactIDStr = lookup.lookupFirstContactIDByPhone(csAddrStr);
            if (null != contactIDStr && contactIDStr.length() > 0) {
                csOpBuilder.withValue(column, contactIDStr);
            }
        }
    }
}
