/*
 * Selects non-deleted raw contacts whose account name is not 'SIM'; rows with a null account name
 * are dropped by the <> test.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;
import android.provider.ContactsContract.RawContacts;

public class ExcludeSimLabelDao extends BaseRawContactDao {

    public ExcludeSimLabelDao(Context context) {
        super(context);
    }

    @Override
    protected String getSelection() {
        return RawContacts.DELETED + " = 0 and " + RawContacts.ACCOUNT_NAME + "<>'SIM'";
    }

}
