/*
 * Applies one filter both as the selection and as the default query filter: non-deleted raw
 * contacts with a null account type or neither of two special SIM and USIM types.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;
import android.provider.ContactsContract.RawContacts;

public class ExcludeZteTypesDao extends BaseRawContactDao {

    public ExcludeZteTypesDao(Context context) {
        super(context);

    }

    @Override
    protected String getSelection() {
        return RawContacts.DELETED
                + " = 0 and ("
                + RawContacts.ACCOUNT_TYPE
                + " is null or ("
                + RawContacts.ACCOUNT_TYPE
                + " <> 'ztespecial_sim.com' AND "
                + RawContacts.ACCOUNT_TYPE
                + " <> 'ztespecial_usim.com' ))";
    }

    @Override
    protected String getQueryFilterStringDefault() {
        // This text matches getSelection() character for character; editing only one of them makes
        // queries and the default filter pick different rows.
        return RawContacts.DELETED
                + " = 0 and ("
                + RawContacts.ACCOUNT_TYPE
                + " is null or ("
                + RawContacts.ACCOUNT_TYPE
                + " <> 'ztespecial_sim.com' AND "
                + RawContacts.ACCOUNT_TYPE
                + " <> 'ztespecial_usim.com' ))";
    }

}
