/*
 * Selects non-deleted raw contacts whose account name is neither the primary SIM account name nor
 * 'SIM0'; contacts with a null account name are excluded as well.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;
import android.provider.ContactsContract.RawContacts;

public class ExcludePrimarySimNameDao extends BaseRawContactDao {

    public ExcludePrimarySimNameDao(Context context) {
        super(context);
    }

    @Override
    protected String getSelection() {
        return RawContacts.DELETED + " = 0 AND " + RawContacts.ACCOUNT_NAME
                + " <> 'primary.sim.account_name' AND "
                + RawContacts.ACCOUNT_NAME + " <> 'SIM0'";
    }
}
