/*
 * Places every newly inserted raw contact in a fixed mobile-sync account. Reading and the other
 * behaviour stay as in the base DAO.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.ContentProviderOperation.Builder;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.dao.contact.SYSContactDaoV2;

public class LgMobileSyncDao extends SYSContactDaoV2 {

    public LgMobileSyncDao(Context argContext) {
        super(argContext);
    }

    @Override
    protected Builder insertBatchIdsDefault(Builder arg_builder) {
        // Both account fields are set on the caller's builder, which is returned so the caller can
        // keep chaining values onto it.
        arg_builder.withValue(RawContacts.ACCOUNT_NAME, "LG Mobile Sync");
        arg_builder.withValue(RawContacts.ACCOUNT_TYPE, "com.lge.sync");
        return arg_builder;
    }
}
