/*
 * Gives the backup query a filter that keeps undeleted raw contacts whose account name is null or
 * differs from card-contacts.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;
import android.provider.ContactsContract.RawContacts;

/**
 * 排除名片夹联系人
 */
public class CardContactsNullDao extends BaseRawContactDao {

    public CardContactsNullDao(Context context) {
        super(context);
    }

    @Override
    protected String getSelection() {
        String deleted = RawContacts.DELETED + " = 0 AND ";
        String accountType = RawContacts.ACCOUNT_NAME;
        // Contacts without an account pass through the "is null" branch; every other account
        // except card-contacts passes through the <> branch.
        String selection = deleted + "(" + accountType
                + " is null or " + accountType + " <> 'card-contacts')";
        return selection;
    }
}
