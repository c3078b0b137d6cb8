/*
 * Selects non-deleted raw contacts whose account name is null or neither 'c_contact_sub1' nor
 * 'c_contact_sub2'.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;
import android.provider.ContactsContract.RawContacts;

public class ExcludeSubContactsDao extends BaseRawContactDao {

    public ExcludeSubContactsDao(Context context) {
        super(context);
    }

    @Override
    protected String getSelection() {
        // The is null branch keeps accountless rows that <> alone would reject.
        return RawContacts.DELETED + " = 0 and (" + RawContacts.ACCOUNT_NAME + " is null or ("
                + RawContacts.ACCOUNT_NAME + "<>'c_contact_sub1' and "
                + RawContacts.ACCOUNT_NAME + "<>'c_contact_sub2'))";
    }

}
