/*
 * Selects non-deleted raw contacts whose is_sim_contact value is below 1.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;
import android.provider.ContactsContract.RawContacts;

public class NonSimContactsAltDao extends BaseRawContactDao {

    public NonSimContactsAltDao(Context argContext) {
        super(argContext);
    }

    @Override
    protected String getSelection() {
        // A value of 0 or less passes and 1 or more fails. A NULL value fails the comparison and
        // drops the row.
        return RawContacts.DELETED + " = 0 and " + "is_sim_contact" + " < 1";
    }

}
