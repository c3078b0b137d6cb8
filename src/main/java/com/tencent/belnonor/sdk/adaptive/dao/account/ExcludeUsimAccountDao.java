/*
 * Selects non-deleted raw contacts whose account name is null or differs from 'USIM'.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;
import android.provider.ContactsContract.RawContacts;

public class ExcludeUsimAccountDao extends BaseRawContactDao {

    public ExcludeUsimAccountDao(Context argContext) {
        super(argContext);
    }

    @Override
    protected String getSelection() {
        // The null branch keeps rows that have no account name. The extra spaces do not change the
        // SQL.
        return 
            RawContacts.DELETED + " = 0 AND "
               + " (" + RawContacts.ACCOUNT_NAME + " is null or " + RawContacts.ACCOUNT_NAME + " <> 'USIM' )";
    }

}
