/*
 * Selects only non-deleted raw contacts in the phone account name, using ACCOUNT_NAME; null or
 * other names are excluded.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;
import android.provider.ContactsContract.RawContacts;

public class PhoneNameOnlyDao extends BaseRawContactDao {

    public PhoneNameOnlyDao(Context context) {
        super(context);
    }

    @Override
    protected String getSelection() {
        return RawContacts.DELETED + " = 0 and " + RawContacts.ACCOUNT_NAME + " ='vnd.sec.contact.phone'";
    }
}
