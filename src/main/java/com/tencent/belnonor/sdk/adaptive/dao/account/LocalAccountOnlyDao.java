/*
 * Selects only non-deleted raw contacts in one local account name; rows with any other account
 * name or a null one are excluded.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;
import android.provider.ContactsContract.RawContacts;

public class LocalAccountOnlyDao extends BaseRawContactDao {

    public LocalAccountOnlyDao(Context context) {
        super(context);
    }

    @Override
    protected String getSelection() {
        return RawContacts.DELETED + " = 0 AND " + RawContacts.ACCOUNT_NAME + " = 'local@ztespecial_local.com'";
    }

}
