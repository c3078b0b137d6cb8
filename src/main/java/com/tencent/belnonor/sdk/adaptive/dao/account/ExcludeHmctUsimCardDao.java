/*
 * Selects non-deleted raw contacts whose account name is null or differs from a single USIM card
 * account name.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;
import android.provider.ContactsContract.RawContacts;

public class ExcludeHmctUsimCardDao extends BaseRawContactDao {

    public ExcludeHmctUsimCardDao(Context argContext) {
        super(argContext);
    }

    @Override
    protected String getSelection() {
        // Without the null test, rows with no account name would drop out, because SQL's <> never
        // matches NULL.
        return RawContacts.DELETED + " = 0 and (" + RawContacts.ACCOUNT_NAME + " is null or "
               + RawContacts.ACCOUNT_NAME + " <> 'accountname.hmct.contacts.card.usim')";
    }
}
