/*
 * Selects non-deleted raw contacts outside two SIM account types, and stamps newly inserted rows
 * with a 'Phone' account.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.ContentProviderOperation.Builder;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

public class ExcludeContactSimTypesDao extends BaseRawContactDao {

    public ExcludeContactSimTypesDao(Context argContext) {
        super(argContext);
    }

    @Override
    protected String getSelection() {
        // A non-null type must differ from both SIM types to pass. A null type passes regardless.
        return RawContacts.DELETED + " = 0 and ("
               + RawContacts.ACCOUNT_TYPE + " is null or ("
               + RawContacts.ACCOUNT_TYPE + "<>'com.android.contact.sim' and "
               + RawContacts.ACCOUNT_TYPE + "<>'com.android.contact.sim2'))";
    }

    @Override
    protected Builder insertBatchIdsDefault(Builder arg_builder) {
        // 'Phone' goes into both the account name and the account type. The same builder is
        // returned, so the caller continues its chain on it.
        arg_builder.withValue(RawContacts.ACCOUNT_NAME, "Phone");
        arg_builder.withValue(RawContacts.ACCOUNT_TYPE, "Phone");
        return arg_builder;
    }

}
