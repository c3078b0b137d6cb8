/*
 * Limits both the backup selection and the default query filter to undeleted raw contacts whose
 * account type is null or differs from com.zui.simcontacts.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;
import android.provider.ContactsContract.RawContacts;

/**
 * 排除 account_type 为 com.zui.simcontacts 的数据
 */
public class NoZuiSimContactsDao extends BaseRawContactDao {

    public NoZuiSimContactsDao(Context context) {
        super(context);
    }

    @Override
    protected String getSelection() {
        String deleted = RawContacts.DELETED + " = 0 AND ";
        String accountType = RawContacts.ACCOUNT_TYPE;
        String selection = deleted + "(" + accountType + " is null or (" + accountType
                + " <> 'com.zui.simcontacts'))";
        return selection;
    }

    @Override
    protected String getQueryFilterStringDefault() {
        // Written as a literal with the same condition as getSelection, so a change to one must be
        // copied to the other.
        return "deleted = 0 AND (account_type is null or (account_type <> 'com.zui.simcontacts'))";
    }
}
