/*
 * Selects non-deleted raw contacts whose account name is null or is neither of the two SIM account
 * names.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;
import android.provider.ContactsContract.RawContacts;

public class ExcludeSimNameAccountDao extends BaseRawContactDao {

    public ExcludeSimNameAccountDao(Context context) {
        super(context);
    }

    @Override
    protected String getSelection() {
        // The is null branch keeps accountless contacts, which the <> tests alone would reject.
        return RawContacts.DELETED
                + " = 0 AND ("
                + RawContacts.ACCOUNT_NAME
                + " is null or ("
                + RawContacts.ACCOUNT_NAME
                + " <> 'vnd.sec.contact.sim' AND "
                + RawContacts.ACCOUNT_NAME
                + " <> 'vnd.sec.contact.sim2'))";
    }

}
