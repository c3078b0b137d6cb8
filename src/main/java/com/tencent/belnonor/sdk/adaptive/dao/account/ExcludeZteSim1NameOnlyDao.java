/*
 * Selects non-deleted raw contacts whose account name differs from one special SIM account name; a
 * null account name is excluded, since there is no is null branch.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;
import android.provider.ContactsContract.RawContacts;

public class ExcludeZteSim1NameOnlyDao extends BaseRawContactDao {
    public ExcludeZteSim1NameOnlyDao(Context context) {
        super(context);
    }

    @Override
    protected String getSelection() {
        return RawContacts.DELETED + " = 0  and " + RawContacts.ACCOUNT_NAME + "<>'sim1@ztespecial_sim.com'";
    }

}
