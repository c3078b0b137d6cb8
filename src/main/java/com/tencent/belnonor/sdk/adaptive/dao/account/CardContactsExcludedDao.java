/*
 * Gives the backup query a filter that keeps raw contacts not marked deleted whose account name is
 * either absent or anything other than card-contacts.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;
import android.provider.ContactsContract.RawContacts;

/**
 * 排除名片夹联系人
 */
public class CardContactsExcludedDao extends BaseRawContactDao {

    public CardContactsExcludedDao(Context context) {
        super(context);
    }

    @Override
    protected String getSelection() {
        String deleted = RawContacts.DELETED + " = 0 AND ";
        String accountType = RawContacts.ACCOUNT_NAME;
        // The null test is needed because a bare <> comparison never matches a NULL account name.
        String selection = deleted + "(" + accountType
                + " is null or " + accountType + " <> 'card-contacts')";
        return selection;
    }
}
