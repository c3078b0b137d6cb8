/*
 * Selects non-deleted raw contacts whose account name is none of four SIM account names.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;
import android.provider.ContactsContract.RawContacts;

public class ExcludeFourSimNamesDao extends BaseRawContactDao {

    public ExcludeFourSimNamesDao(Context context) {
        super(context);
    }

    @Override
    protected String getSelection() {
        // There is no is null branch here: a null account name fails each <> test, so contacts
        // without an account are left out.
        return RawContacts.DELETED
                + " = 0 AND "
                + RawContacts.ACCOUNT_NAME
                + " <> 'vnd.sec.contact.sim' AND "
                + RawContacts.ACCOUNT_NAME
                + " <> 'vnd.sec.contact.sim2' AND "
                + RawContacts.ACCOUNT_NAME
                + " <> 'primary.sim.account_name' AND "
                + RawContacts.ACCOUNT_NAME
                + " <> 'primary.sim2.account_name'";
    }
}
