/*
 * Selects non-deleted raw contacts whose account type is null or is neither 'SIM Account' nor
 * 'USIM Account'. Newly inserted rows are stamped with a fixed phone account.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.ContentProviderOperation.Builder;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

public class ExcludeSimAccountTypeDao extends BaseRawContactDao {

    public ExcludeSimAccountTypeDao(Context argContext) {
        super(argContext);
    }

    @Override
    protected String getSelection() {
        // A null type passes through the first branch. A non-null type must differ from both
        // strings.
        return RawContacts.DELETED + " = 0 AND (" + RawContacts.ACCOUNT_TYPE + " is null or (" + RawContacts.ACCOUNT_TYPE
               + " <> 'SIM Account'" + "  AND " + RawContacts.ACCOUNT_TYPE + " <> 'USIM Account'))";
    }

    @Override
    protected Builder insertBatchIdsDefault(Builder arg_builder) {
        // Writes the account name 'Phone' and a fixed phone account type onto the caller's
        // builder, then returns that same builder.
        arg_builder.withValue(RawContacts.ACCOUNT_NAME, "Phone");
        arg_builder.withValue(RawContacts.ACCOUNT_TYPE, "com.android.huawei.phone");
        return arg_builder;
    }

}
