/*
 * Selects non-deleted raw contacts that have no contacts_id_in_sim value.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;
import android.provider.ContactsContract.RawContacts;

public class NotInSimContactsDao extends BaseRawContactDao {

    public NotInSimContactsDao(Context context) {
        super(context);
    }

    @Override
    protected String getSelection() {
        // Any non-null value in contacts_id_in_sim, including 0, removes the row.
        return RawContacts.DELETED + " = 0 AND " + "contacts_id_in_sim" + " is null";
    }

}
