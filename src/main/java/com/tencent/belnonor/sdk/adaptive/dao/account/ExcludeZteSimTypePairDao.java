/*
 * Selects non-deleted raw contacts whose account type is null or neither of two special SIM and
 * USIM types.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;
import android.provider.ContactsContract.RawContacts;

public class ExcludeZteSimTypePairDao extends BaseRawContactDao {

    public ExcludeZteSimTypePairDao(Context context) {
        super(context);
    }

    @Override
    protected String getSelection() {
        // Without the is null branch, accountless contacts would vanish from the result.
        return RawContacts.DELETED + " = 0 and ("
                + RawContacts.ACCOUNT_TYPE + " is null or (" + RawContacts.ACCOUNT_TYPE
                + "<>'ztespecial_sim.com' and "
                + RawContacts.ACCOUNT_TYPE
                + "<>'ztespecial_usim.com'))";
    }
}
