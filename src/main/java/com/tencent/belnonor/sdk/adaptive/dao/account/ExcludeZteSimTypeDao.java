/*
 * Selects non-deleted raw contacts whose account type is null or other than one special SIM type;
 * the is null branch keeps accountless rows.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;
import android.provider.ContactsContract.RawContacts;

public class ExcludeZteSimTypeDao extends BaseRawContactDao {

    public ExcludeZteSimTypeDao(Context context) {
        super(context);
    }

    @Override
    protected String getSelection() {
        return RawContacts.DELETED + " = 0 and (" + RawContacts.ACCOUNT_TYPE + " is null or "
                + RawContacts.ACCOUNT_TYPE
                + "<>'ztespecial_sim.com')";
    }
}
