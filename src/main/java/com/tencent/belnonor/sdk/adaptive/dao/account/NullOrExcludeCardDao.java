/*
 * Selects undeleted raw contacts with no account name or one other than 'card-contacts'; the 'is
 * null' branch keeps rows that have no account.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;

public class NullOrExcludeCardDao extends BaseRawContactDao {

    public NullOrExcludeCardDao(Context context) {
        super(context);
    }

    @Override
    protected String getSelection() {
        return "deleted = 0 and (account_name is null or account_name<>'card-contacts')";
    }

}
