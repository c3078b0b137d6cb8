/*
 * Adds a contact ID, found by phone number among the local contacts, to each call-log row
 * operation. All other behaviour stays with the parent DAO.
 */
package com.tencent.belnonor.sdk.adaptive.dao.calllog;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.tencent.belnonor.dao.calllog.SYSCallLogDaoV2;
import com.tencent.belnonor.dao.contact.SYSContactDao;
import app.transfer.PhoneContactLookup;

// 联系人 ID 按号码 lookup 后写入 contactsid 列
public class ContactsIdCallLogDao extends SYSCallLogDaoV2 {

    public ContactsIdCallLogDao(Context context) {
        super(context);
    }

    @Override
    protected void addRawContactID(Context context, String callLogRawContactIDKey, String phone, ContentProviderOperation.Builder builder) {
        // A null DAO is handled next. A DAO that is not a PhoneContactLookup makes this cast
        // throw.
        PhoneContactLookup contactLookup = (PhoneContactLookup) SYSContactDao.getIDao(context);

        if (contactLookup == null) {
            return;
        }
        String contactID = contactLookup.lookupFirstContactIDByPhone(phone);
        if (contactID != null && contactID.length() > 0) {
            // callLogRawContactIDKey is not used here. The value goes to the fixed column
            // contactsid, and only when the lookup returned a non-empty ID.
            builder.withValue("contactsid", contactID);
        }
    }
}
