/*
 * Selects non-deleted raw contacts whose account type is null or differs from one special SIM
 * account type.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;
import android.provider.ContactsContract.RawContacts;

public class ExcludeZteSimTypeAltDao extends BaseRawContactDao {

    public ExcludeZteSimTypeAltDao(Context context) {
        super(context);
    }

    @Override
    protected String getSelection() {
        // Only the SIM type is excluded, not a USIM one.
        return RawContacts.DELETED + " = 0 and (" + RawContacts.ACCOUNT_TYPE + " is null or "
                + RawContacts.ACCOUNT_TYPE
                + "<>'ztespecial_sim.com')";
    }
}
