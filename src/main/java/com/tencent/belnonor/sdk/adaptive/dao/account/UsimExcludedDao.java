/*
 * Supplies a backup filter for undeleted raw contacts whose account name is null or anything other
 * than USIM.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;
import android.provider.ContactsContract.RawContacts;

/**
 * 排除USIM的数据
 */
public class UsimExcludedDao extends BaseRawContactDao {


    public UsimExcludedDao(Context context) {
        super(context);
    }

    @Override
    protected String getSelection() {
        // The null branch keeps contacts without an account, which the <> test alone would drop.
        String deleted = RawContacts.DELETED + " = 0 and (account_name is null or ";
        String accountName = RawContacts.ACCOUNT_NAME + "<>'USIM')";

        return deleted + accountName;
    }

}
