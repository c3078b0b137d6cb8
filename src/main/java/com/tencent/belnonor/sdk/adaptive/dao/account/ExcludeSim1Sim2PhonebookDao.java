/*
 * Selects non-deleted raw contacts whose account name is null or is neither 'SIM1' nor 'SIM2'.
 * Newly inserted rows are placed in a local 'Phonebook' account.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.ContentProviderOperation.Builder;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

public class ExcludeSim1Sim2PhonebookDao extends BaseRawContactDao {

    public ExcludeSim1Sim2PhonebookDao(Context argContext) {
        super(argContext);
    }

    @Override
    protected String getSelection() {
        // A non-null name must differ from both SIM names to pass. A null name passes through the
        // first branch.
        return RawContacts.DELETED + " = 0 AND ("
               + RawContacts.ACCOUNT_NAME + " is null or "
               + "(" + RawContacts.ACCOUNT_NAME + " <> 'SIM1'"
               + "  AND "
               + RawContacts.ACCOUNT_NAME + " <> 'SIM2'" + "))";
    }

    @Override
    protected Builder insertBatchIdsDefault(Builder arg_builder) {
        // Sets the account name to 'Phonebook' and the type to 'com.android.contacts.local' on the
        // caller's builder, then returns that same builder.
        arg_builder.withValue(RawContacts.ACCOUNT_NAME, "Phonebook");
        arg_builder.withValue(RawContacts.ACCOUNT_TYPE, "com.android.contacts.local");
        return arg_builder;
    }

}
