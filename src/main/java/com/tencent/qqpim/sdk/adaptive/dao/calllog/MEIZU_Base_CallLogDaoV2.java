/*
 * Specializes the system call-log DAO only in attaching a contact id when a call-log entry is
 * written. It looks up the first contact whose phone matches the entry's address.
 */
package com.tencent.qqpim.sdk.adaptive.dao.calllog;

import android.content.ContentProviderOperation;
import android.content.Context;

import app.transfer.PhoneContactLookup;
import com.tencent.qqpim.sdk.sync.calllog.SYSCallLogDaoV2;
import com.tencent.belnonor.dao.contact.SYSContactDao;

/**
 * 写入通话记录时，将根据号码取得的值写入contactsid字段
 *
 */
public class MEIZU_Base_CallLogDaoV2 extends SYSCallLogDaoV2 {

    public MEIZU_Base_CallLogDaoV2(Context context) {
        super(context);
    }

    @Override
    protected void putContactId(Context ctx, String column, String csAddrStr,
                     ContentProviderOperation.Builder csOpBuilder) {
        // The contact id is looked up by the phone number of the address.
        PhoneContactLookup lookup = (PhoneContactLookup) SYSContactDao.getIDao(ctx);
        // If no lookup DAO is available, or no contact matches, nothing is written.
        if (null != lookup) {
            String contactIDStr = lookup.lookupFirstContactIDByPhone(csAddrStr);
            if (null != contactIDStr && contactIDStr.length() > 0) {
                // The column argument is ignored; the id always goes to the fixed contactsid
                // column.
                csOpBuilder.withValue("contactsid", contactIDStr);
            }
        }
    }
}
