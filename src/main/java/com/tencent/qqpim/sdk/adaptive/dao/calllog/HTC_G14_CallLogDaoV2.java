/*
 * Call-log DAO variant that, while building a call-log insert, writes the name of the contact
 * matched by the phone value into the given column.
 */
package com.tencent.qqpim.sdk.adaptive.dao.calllog;

import android.content.ContentProviderOperation;
import android.content.Context;

import app.transfer.PhoneContactLookup;
import com.tencent.qqpim.sdk.sync.calllog.SYSCallLogDaoV2;
import com.tencent.belnonor.dao.contact.SYSContactDao;

public class HTC_G14_CallLogDaoV2 extends SYSCallLogDaoV2 {
    public HTC_G14_CallLogDaoV2(Context context) {
        super(context);
    }

    @Override
    protected void putContactId(Context ct, String key, String value, ContentProviderOperation.Builder builder) {
        // If getIDao yields null, nothing is looked up and the builder is left unchanged.
        PhoneContactLookup dao = (PhoneContactLookup) SYSContactDao.getIDao(ct);
        if (dao != null) {
            String contactName = dao.lookupFirstContactNameByPhone(value);
            // Null or empty names are skipped, so no value is set for key at all.
            if (contactName != null && contactName.length() > 0) {
                builder.withValue(key, contactName);
            }
        }
    }
}
