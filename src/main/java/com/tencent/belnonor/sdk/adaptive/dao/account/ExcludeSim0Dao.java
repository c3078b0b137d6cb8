/*
 * Selects non-deleted raw contacts whose account name is not 'SIM0'; a null account name fails the
 * test, so those rows are skipped.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;
import android.provider.ContactsContract.RawContacts;

public class ExcludeSim0Dao extends BaseRawContactDao {

    public ExcludeSim0Dao(Context context) {
        super(context);
    }

    @Override
    protected String getSelection() {
        return RawContacts.DELETED + " = 0 AND  " + RawContacts.ACCOUNT_NAME + " <> 'SIM0'";
    }

}
