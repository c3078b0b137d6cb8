/*
 * Inserts raw contacts without an account by writing a null account name and type on each insert
 * builder.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract;

import com.tencent.belnonor.dao.contact.SYSContactDaoV2;

/**
 * 插入时强制 account_name、account_type 为 null
 * 
 */
public class NullAccountInsertDao extends SYSContactDaoV2 {
    public NullAccountInsertDao(Context context) {
        super(context);
    }

    @Override
    protected ContentProviderOperation.Builder insertBatchIdsDefault(ContentProviderOperation.Builder builder) {
        // Putting the values explicitly overrides any account name or type set earlier on the same
        // builder.
        return builder.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).
                withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null);
    }
}
