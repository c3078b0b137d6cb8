/*
 * Selects non-deleted raw contacts whose account name is present and differs from 'USIM'.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;
import android.provider.ContactsContract.RawContacts;

public class ExcludeUsimNameDao extends BaseRawContactDao {

    public ExcludeUsimNameDao(Context context) {
        super(context);
    }

    @Override
    protected String getSelection() {
        // Rows with a NULL account name fail the <> test and drop out along with the USIM rows.
        return RawContacts.DELETED + " = 0 AND  "
               + RawContacts.ACCOUNT_NAME + " <> 'USIM' ";
    }

}
