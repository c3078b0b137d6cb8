/*
 * Selects non-deleted raw contacts whose account type is null or is neither of two SIM values.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;
import android.provider.ContactsContract.RawContacts;

public class ExcludeSimTypePairDao extends BaseRawContactDao {
    public ExcludeSimTypePairDao(Context context) {
        super(context);
    }

    @Override
    protected String getSelection() {
        // The is null branch keeps rows without an account type, which <> would drop.
        return RawContacts.DELETED +
                " = 0 and ("
                + RawContacts.ACCOUNT_TYPE
                + "  is null or ("

                + RawContacts.ACCOUNT_TYPE + "<>'vnd.sec.contact.sim' and " + RawContacts.ACCOUNT_TYPE
                + "<>'vnd.sec.contact.sim2'))";
    }
}
