/*
 * Call log DAO that, while building a content provider operation, looks up a contact id by phone
 * number through the contact DAO and stores it under the fixed column name contactsid.
 */
package com.tencent.belnonor.sdk.adaptive.dao.calllog;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.tencent.belnonor.dao.calllog.SYSCallLogDaoV2;
import com.tencent.belnonor.dao.contact.SYSContactDao;

import app.transfer.PhoneContactLookup;

/**
 * 通话记录处理类
 *
 */
public class MEIZU_Base_CallLogDaoV2 extends SYSCallLogDaoV2 {

    public MEIZU_Base_CallLogDaoV2(Context contentResolver) {
        super(contentResolver);
    }

    @Override
    protected final void addRawContactID(Context contentResolver, String platformKey, String lookupKey,
                                         ContentProviderOperation.Builder builder) {
        PhoneContactLookup sysContactdao = (PhoneContactLookup) SYSContactDao.getIDao(contentResolver);

        // Nothing is added when the contact DAO is null or the lookup returns a null or empty id,
        // so the builder then carries no contact value.
        if (sysContactdao != null) {
            String contactid = sysContactdao.lookupFirstContactIDByPhone(lookupKey);
            if (contactid != null && contactid.length() > 0) {
                builder.withValue("contactsid", contactid);
            }
        }
    }

}
