/*
 * Selects non-deleted raw contacts whose account type is null or is neither the SIM nor the USIM
 * account type.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;
import android.provider.ContactsContract.RawContacts;

public class ExcludeContactsAccountTypeAltDao extends BaseRawContactDao {

    public ExcludeContactsAccountTypeAltDao(Context argContext) {
        super(argContext);
    }

    @Override
    protected String getSelection() {
        // A row passes if its type is null or differs from both strings. The doubled space before
        // AND has no effect on the SQL.
        return RawContacts.DELETED + " = 0 AND ("
               + RawContacts.ACCOUNT_TYPE + " is null" + " or ("
               + RawContacts.ACCOUNT_TYPE + " <> 'contacts.account.type.sim'"
               + "  AND "
               + RawContacts.ACCOUNT_TYPE + " <> 'contacts.account.type.usim'))";
    }

}
