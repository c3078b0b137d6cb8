/*
 * Selects non-deleted raw contacts whose account type is null or differs from a single SIM type.
 * Newly inserted rows are stamped with a fixed phone account.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.ContentProviderOperation.Builder;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

public class ExcludeContactsSimTypeDao extends BaseRawContactDao {

    public ExcludeContactsSimTypeDao(Context context) {
        super(context);
    }

    @Override
    protected String getSelection() {
        // A null account type is kept explicitly because SQL's <> never matches NULL.
        return RawContacts.DELETED + " = 0 AND ("
               + RawContacts.ACCOUNT_TYPE + " is null or " + RawContacts.ACCOUNT_TYPE
               + " <> 'com.android.contacts.sim')";
    }

    @Override
    protected Builder insertBatchIdsDefault(Builder arg_builder) {
        // Writes the account name 'Phone' and a fixed sync account type onto the caller's builder,
        // then returns that same builder.
        arg_builder.withValue(RawContacts.ACCOUNT_NAME, "Phone");
        arg_builder.withValue(RawContacts.ACCOUNT_TYPE, "com.lge.sync"); 
        return arg_builder;
    }
}
