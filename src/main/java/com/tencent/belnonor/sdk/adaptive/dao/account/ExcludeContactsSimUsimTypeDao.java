/*
 * Selects non-deleted raw contacts whose account type is null or is neither the SIM nor the USIM
 * contacts type.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;
import android.provider.ContactsContract.RawContacts;

public class ExcludeContactsSimUsimTypeDao extends BaseRawContactDao {

    public ExcludeContactsSimUsimTypeDao(Context context) {
        super(context);
    }

    @Override
    protected String getSelection() {
        // Both inequalities must hold for a non-null type. A type equal to either string removes
        // the row.
        return RawContacts.DELETED + " = 0 and ("
               + RawContacts.ACCOUNT_TYPE + " is null or ("
               + RawContacts.ACCOUNT_TYPE + " <> 'com.android.contacts.sim'"
               + " and "
               + RawContacts.ACCOUNT_TYPE + " <> 'com.android.contacts.usim'))";
    }
}
