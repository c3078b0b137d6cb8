/*
 * Selects non-deleted raw contacts whose account type is null or neither of the two SIM and USIM
 * types.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;
import android.provider.ContactsContract.RawContacts;

public class ExcludeSimUsimTypesDao extends BaseRawContactDao {

    public ExcludeSimUsimTypesDao(Context context) {
        super(context);
    }

    @Override
    protected String getSelection() {
        // Without the is null branch, contacts lacking an account type would be dropped.
        return RawContacts.DELETED + " = 0 and (" + RawContacts.ACCOUNT_TYPE + " is null or ("
                + RawContacts.ACCOUNT_TYPE
                + "<>'com.android.contact.sim' and " + RawContacts.ACCOUNT_TYPE
                + "<>'com.android.contact.usim'))";
    }
}
