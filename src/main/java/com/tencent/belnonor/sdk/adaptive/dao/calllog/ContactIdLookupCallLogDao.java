/*
 * Fills in the contact ID on a call-log row operation by looking up the row's phone number in this
 * device's contacts. Everything else comes from the parent DAO.
 */
package com.tencent.belnonor.sdk.adaptive.dao.calllog;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.tencent.belnonor.dao.calllog.SYSCallLogDaoV2;
import com.tencent.belnonor.dao.contact.SYSContactDao;
import app.transfer.PhoneContactLookup;

public class ContactIdLookupCallLogDao extends SYSCallLogDaoV2 {

    public ContactIdLookupCallLogDao(Context context) {
        super(context);
    }

    @Override
    protected void addRawContactID(Context context, String callLogRawContactIDKey, String phone, ContentProviderOperation.Builder builder) {
        // 处理CallLog RawContactID, 在目标机器上按号码lookup得到
        PhoneContactLookup contactLookup = (PhoneContactLookup) SYSContactDao.getIDao(context);
        if (contactLookup == null) {
            return;
        }
        String contactID = contactLookup.lookupFirstContactIDByPhone(phone);
        // A null or empty ID leaves the builder as it was, so the contact column is not written at
        // all.
        if (contactID != null && contactID.length() > 0) {
            builder.withValue(callLogRawContactIDKey, contactID);
        }
    }
}
