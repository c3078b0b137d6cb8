/*
 * Supplies a backup filter for undeleted raw contacts whose account name is null or is neither
 * USIM nor SIM.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;
import android.provider.ContactsContract.RawContacts;

public class UsimSimExcludedDao extends BaseRawContactDao {

    public UsimSimExcludedDao(Context context) {
        super(context);
    }

    @Override
    protected String getSelection() {
        // 排除 account_name 为 SIM 或 USIM 的数据
        String selection = RawContacts.DELETED + " = 0 AND (";
        String account_name = RawContacts.ACCOUNT_NAME;
        // Parentheses keep the OR inside the deleted test, so deleted rows are excluded whatever
        // their account.
        selection += account_name  + " is null or (" + account_name + " <> 'USIM' AND " + account_name + " <> 'SIM' ))";
        return selection;
    }
}
