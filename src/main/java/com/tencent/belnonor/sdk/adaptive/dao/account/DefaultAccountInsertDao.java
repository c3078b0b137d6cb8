/*
 * Keeps the standard contact DAO behaviour but tags each restored raw contact with account name
 * "default" and type com.android.contacts.default.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.ContentProviderOperation.Builder;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.dao.contact.SYSContactDaoV2;

/**
 * 插入时写进 account_name 为 default 的账户
 */
public class DefaultAccountInsertDao extends SYSContactDaoV2 {

    public DefaultAccountInsertDao(Context context) {
        super(context);
    }

    @Override
    protected Builder insertBatchIdsDefault(Builder builder) {
        // Returns the same builder with two values added, so the caller can keep chaining onto it.
        return builder.withValue(RawContacts.ACCOUNT_NAME, "default").withValue(
                RawContacts.ACCOUNT_TYPE, "com.android.contacts.default");
    }

}
