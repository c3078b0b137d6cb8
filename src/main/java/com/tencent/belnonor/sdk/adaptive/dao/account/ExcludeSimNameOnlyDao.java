/*
 * Selects non-deleted raw contacts whose account name is null or differs from the first SIM
 * account name; the second SIM name is not excluded.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;
import android.provider.ContactsContract.RawContacts;

public class ExcludeSimNameOnlyDao extends BaseRawContactDao {
    public ExcludeSimNameOnlyDao(Context context) {
        super(context);
    }

    @Override
    protected String getSelection() {
        return RawContacts.DELETED + " = 0 AND (" + RawContacts.ACCOUNT_NAME + " is null or ("
                + RawContacts.ACCOUNT_NAME
                + " <> 'vnd.sec.contact.sim'))";
    }
}
