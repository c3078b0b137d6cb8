/*
 * Selects non-deleted raw contacts whose account name is null or differs from 'SIM0'. Newly
 * inserted rows are stamped with a local phone account.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.ContentProviderOperation.Builder;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

public class ExcludeSim0LocalPhoneDao extends BaseRawContactDao {

    public ExcludeSim0LocalPhoneDao(Context argContext) {
        super(argContext);
    }

    @Override
    protected String getSelection() {
        // The null branch keeps rows with no account name, since SQL's <> never matches NULL.
        return RawContacts.DELETED + " = 0 AND (" + RawContacts.ACCOUNT_NAME + " is null or "
               + RawContacts.ACCOUNT_NAME + " <> 'SIM0')";
    }

    @Override
    protected Builder insertBatchIdsDefault(
            Builder arg_builder) {
        // Sets the account name to 'Phone' and the account type to 'Local Phone Account' on the
        // caller's builder, then returns that same builder.
        arg_builder.withValue(RawContacts.ACCOUNT_NAME, "Phone");
        arg_builder.withValue(RawContacts.ACCOUNT_TYPE, "Local Phone Account");
        return arg_builder;
    }

}
