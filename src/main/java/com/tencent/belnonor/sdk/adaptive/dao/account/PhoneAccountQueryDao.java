/*
 * Selects only non-deleted raw contacts whose account name equals 'Phone'.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;
import android.provider.ContactsContract.RawContacts;

public class PhoneAccountQueryDao extends BaseRawContactDao {

    public PhoneAccountQueryDao(Context arg_context) {
        super(arg_context);
    }

    @Override
    protected String getSelection() {
        // A row passes only with a non-null account name exactly equal to 'Phone'.
        return RawContacts.DELETED + " = 0 AND " + RawContacts.ACCOUNT_NAME + " = 'Phone'";
    }

}
