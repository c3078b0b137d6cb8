/*
 * Selects non-deleted raw contacts whose account name is neither 'UIM' nor 'SIM2'; a null account
 * name fails both tests and is excluded.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;
import android.provider.ContactsContract.RawContacts;

public class ExcludeUimSim2Dao extends BaseRawContactDao {

    public ExcludeUimSim2Dao(Context context) {
        super(context);
    }

    @Override
    protected String getSelection() {
        return RawContacts.DELETED + " = 0 and " + RawContacts.ACCOUNT_NAME + "<>'UIM' and "
                + RawContacts.ACCOUNT_NAME + "<>'SIM2'";
    }
}
