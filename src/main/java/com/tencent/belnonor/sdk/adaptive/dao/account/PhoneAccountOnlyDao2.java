/*
 * Selects only non-deleted raw contacts whose account_name is the phone account name; null or
 * other account names are left out.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;
import android.provider.ContactsContract.RawContacts;

public class PhoneAccountOnlyDao2 extends BaseRawContactDao {

    public PhoneAccountOnlyDao2(Context context) {
        super(context);
    }

    @Override
    protected String getSelection() {
        return RawContacts.DELETED + " = 0 AND account_name = 'vnd.sec.contact.phone'";
    }
}
