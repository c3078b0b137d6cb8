/*
 * Applies the same account filter in two places. getSelection and getQueryFilterStringDefault both
 * keep undeleted raw contacts whose account name is null or is neither USIM nor SIM.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;
import android.provider.ContactsContract.RawContacts;

/**
 * 排除 account_name 为 SIM 或 USIM 的数据，默认查询条件也同样排除
 */
public class UsimSimExcludedDefaultDao extends BaseRawContactDao {

    public UsimSimExcludedDefaultDao(Context context) {
        super(context);
    }

    @Override
    protected String getSelection() {
        String selection = RawContacts.DELETED + " = 0 AND (";
        String account_name = RawContacts.ACCOUNT_NAME;
        selection += account_name  + " is null or (" + account_name + " <> 'USIM' AND " + account_name + " <> 'SIM' ))";
        return selection;
    }

    @Override
    protected String getQueryFilterStringDefault() {
        // Builds exactly the same string as getSelection, so the default query filter and the
        // backup selection stay identical. A change to one must be made to both.
        String selection = RawContacts.DELETED + " = 0 AND (";
        String account_name = RawContacts.ACCOUNT_NAME;
        selection += account_name  + " is null or (" + account_name + " <> 'USIM' AND " + account_name + " <> 'SIM' ))";
        return selection;
    }

}
