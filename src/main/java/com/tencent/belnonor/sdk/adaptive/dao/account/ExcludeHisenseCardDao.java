/*
 * Selects non-deleted raw contacts whose account name is null or matches none of three card
 * account names.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;
import android.provider.ContactsContract.RawContacts;

public class ExcludeHisenseCardDao extends BaseRawContactDao {

    public ExcludeHisenseCardDao(Context argContext) {
        super(argContext);
    }

    @Override
    protected String getSelection() {
        // A row passes only if its name differs from all three strings. Excluding another card
        // name means adding one more AND term inside the inner parentheses.
        return RawContacts.DELETED + " = 0 and ("
                + RawContacts.ACCOUNT_NAME + " is null or ("
                + RawContacts.ACCOUNT_NAME + "<>'accountname.hisense.contacts.card.usim.du' and "
                + RawContacts.ACCOUNT_NAME + "<>'accountname.hisense.contacts.card.uim' and "
                + RawContacts.ACCOUNT_NAME + "<>'accountname.hisense.contacts.card.sim.du'))";
    }
}
