/*
 * Selects non-deleted raw contacts whose account type is null or differs from one SIM account
 * type.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;
import android.provider.ContactsContract.RawContacts;

public class ExcludeComSimTypeDao extends BaseRawContactDao {
    public ExcludeComSimTypeDao(Context context) {
        super(context);
    }

    @Override
    protected String getSelection() {
        // Without the is null branch, rows lacking an account type would be dropped.
        return RawContacts.DELETED + " = 0 AND (" + RawContacts.ACCOUNT_TYPE + " is null or "
                + RawContacts.ACCOUNT_TYPE
                + " <> 'com.android.contact.sim')";
    }

}
