/*
 * Selects non-deleted raw contacts whose indicate_phone_or_sim_contact column is neither 1 nor 2.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;
import android.provider.ContactsContract.RawContacts;

public class ExcludePhoneOrSimIndicatorDao extends BaseRawContactDao {

    public ExcludePhoneOrSimIndicatorDao(Context argContext) {
        super(argContext);
    }

    @Override
    protected String getSelection() {
        // A NULL indicator value fails both <> tests and removes the row, so only rows with a
        // non-null value other than 1 or 2 remain.
        return RawContacts.DELETED + " = 0 AND "
               + "indicate_phone_or_sim_contact" + " <> 1" + " AND " + "indicate_phone_or_sim_contact" + " <> 2";
    }
}
