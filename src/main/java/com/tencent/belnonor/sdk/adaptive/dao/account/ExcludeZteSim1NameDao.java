/*
 * Selects non-deleted raw contacts whose account name is null or neither of two special SIM and
 * USIM account names.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;
import android.provider.ContactsContract.RawContacts;

public class ExcludeZteSim1NameDao extends BaseRawContactDao {
    public ExcludeZteSim1NameDao(Context context) {
        super(context);
    }

    @Override
    protected String getSelection() {
        // Accountless rows pass only through the is null branch.
        return RawContacts.DELETED
                + " = 0 and ("
                + RawContacts.ACCOUNT_NAME
                + " is null or ("
                + RawContacts.ACCOUNT_NAME
                + " <> 'sim1@ztespecial_sim.com' AND "
                + RawContacts.ACCOUNT_NAME
                + " <> 'usim1@ztespecial_usim.com' ))";
    }

}
