/*
 * Selects non-deleted raw contacts, keeping those with no account type and skipping one SIM
 * account type.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;
import android.provider.ContactsContract.RawContacts;

public class ExcludeAndroidSimTypeDao2 extends BaseRawContactDao {

    public ExcludeAndroidSimTypeDao2(Context context) {
        super(context);
    }

    @Override
    protected String getSelection() {
        // The is null test keeps accountless rows, which the <> test alone would drop.
        return RawContacts.DELETED + " = 0 AND ("
                + RawContacts.ACCOUNT_TYPE + " is null or "

                + RawContacts.ACCOUNT_TYPE + " <> 'com.android.sim')";
    }
}
