/*
 * Supplies a backup filter for undeleted raw contacts whose account name is null or anything other
 * than "SIM card".
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;
import android.provider.ContactsContract.RawContacts;

public class SimCardExcludedDao extends BaseRawContactDao {

    public SimCardExcludedDao(Context context) {
        super(context);
    }

    @Override
    protected String getSelection() {
        return RawContacts.DELETED + " = 0 and (" + RawContacts.ACCOUNT_NAME + " is null or " + RawContacts.ACCOUNT_NAME + "<>'SIM card')";
    }
}
