/*
 * Selects non-deleted raw contacts whose account type is null or is neither of the two SIM values,
 * tested here against the type column rather than the name column.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;
import android.provider.ContactsContract.RawContacts;

public class ExcludeSimTypeDao extends BaseRawContactDao {
    public ExcludeSimTypeDao(Context context) {
        super(context);
    }

    @Override
    protected String getSelection() {
        return RawContacts.DELETED
                + " = 0 AND (" + RawContacts.ACCOUNT_TYPE + " is null or ("

                + RawContacts.ACCOUNT_TYPE + " <> 'vnd.sec.contact.sim' AND " + RawContacts.ACCOUNT_TYPE
                + " <> 'vnd.sec.contact.sim2'))";
    }

}
