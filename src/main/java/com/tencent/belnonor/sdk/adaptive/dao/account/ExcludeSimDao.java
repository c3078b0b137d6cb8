/*
 * Selects non-deleted raw contacts whose account name is null or differs from 'SIM'.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;
import android.provider.ContactsContract.RawContacts;

public class ExcludeSimDao extends BaseRawContactDao {

    public ExcludeSimDao(Context argContext) {
        super(argContext);
    }

    @Override
    protected String getSelection() {
        // Only the exact name 'SIM' is excluded. Names such as 'SIM1' still pass.
        return RawContacts.DELETED + " = 0 AND " + "(" + RawContacts.ACCOUNT_NAME + " is null" + " or (" + RawContacts.ACCOUNT_NAME + " <> 'SIM'))";
    }

}
