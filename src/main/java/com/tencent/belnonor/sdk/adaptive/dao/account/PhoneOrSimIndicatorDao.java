/*
 * Selects non-deleted raw contacts whose indicate_phone_or_sim_contact is not 1, 2 or 3, e.g. 0
 * passes; a null indicator fails every <> test and is excluded.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;
import android.provider.ContactsContract.RawContacts;

public class PhoneOrSimIndicatorDao extends BaseRawContactDao {

    public PhoneOrSimIndicatorDao(Context context) {
        super(context);
    }

    @Override
    protected String getSelection() {
        return RawContacts.DELETED + " = 0 AND (indicate_phone_or_sim_contact <> 1 AND "
                + "indicate_phone_or_sim_contact <> 3 AND "
                + "indicate_phone_or_sim_contact <> 2) ";
    }

}
