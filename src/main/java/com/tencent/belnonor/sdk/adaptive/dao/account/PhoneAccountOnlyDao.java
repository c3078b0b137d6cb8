/*
 * Selects only non-deleted raw contacts whose account name equals 'Phone'.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;
import android.provider.ContactsContract.RawContacts;

public class PhoneAccountOnlyDao extends BaseRawContactDao {

    public PhoneAccountOnlyDao(Context arg_context) {
        super(arg_context);
    }

    @Override
    protected String getSelection() {
        // Equality never matches NULL, so rows without an account name are left out.
        return RawContacts.DELETED + " = 0 AND " + RawContacts.ACCOUNT_NAME + " = 'Phone'";
    }

}
