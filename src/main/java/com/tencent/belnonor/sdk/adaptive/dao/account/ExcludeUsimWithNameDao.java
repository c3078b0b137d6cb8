/*
 * Selects non-deleted raw contacts whose account name is present and not 'USIM', and whose display
 * name is not null.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

public class ExcludeUsimWithNameDao extends BaseRawContactDao {

    public ExcludeUsimWithNameDao(Context argContext) {
        super(argContext);
    }

    @Override
    protected String getSelection() {
        // Any row needs all three conditions. A contact with no display name is dropped even when
        // its account name passes.
        return RawContacts.DELETED + " = 0 AND "
               + RawContacts.ACCOUNT_NAME + " <> 'USIM' AND " + Data.DISPLAY_NAME + " is not null";
    }

}
