/*
 * Selects non-deleted raw contacts whose account name is neither of the two dotted SIM account
 * names.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;
import android.provider.ContactsContract.RawContacts;

public class ExcludeSimNameDotDao extends BaseRawContactDao {

    public ExcludeSimNameDotDao(Context argContext) {
        super(argContext);
    }

    @Override
    protected String getSelection() {
        // There is no null branch, so rows with a NULL account name also fail the <> tests and are
        // not selected.
        return RawContacts.DELETED + " = 0 AND "
               + RawContacts.ACCOUNT_NAME + " <> 'contacts.account.name.sim1' AND "
               + RawContacts.ACCOUNT_NAME + " <> 'contacts.account.name.sim2'";
    }

}
