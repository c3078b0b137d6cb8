/*
 * Selects non-deleted raw contacts whose account name is present and differs from 'UIM'.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;
import android.provider.ContactsContract.RawContacts;

public class ExcludeUimDao extends BaseRawContactDao {

    public ExcludeUimDao(Context argContext) {
        super(argContext);
    }

    @Override
    protected String getSelection() {
        // A NULL account name makes the <> test not true, so such rows are also left out.
        return RawContacts.DELETED + " = 0 AND " + RawContacts.ACCOUNT_NAME + " <> 'UIM'";
    }

}
