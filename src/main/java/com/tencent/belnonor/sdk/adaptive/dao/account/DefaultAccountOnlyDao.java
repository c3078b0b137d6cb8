/*
 * Limits backup to undeleted raw contacts whose account name equals "default".
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;
import android.provider.ContactsContract.RawContacts;

/**
 * 只备份账户名为 default的数据
 */
public class DefaultAccountOnlyDao extends BaseRawContactDao {

    public DefaultAccountOnlyDao(Context context) {
        super(context);
    }

    @Override
    protected String getSelection() {
        // A NULL account name fails the equality test, so contacts without an account are left
        // out.
        return RawContacts.DELETED + " = 0 and " + RawContacts.ACCOUNT_NAME + " = 'default'";
    }
}
