/*
 * Selects undeleted raw contacts whose account type is NULL or not 'com.oppo.contacts.sim', and
 * returns that same clause from both getSelection and getQueryFilterStringDefault.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;

public class NullOrExcludeOppoSimFilterDao extends BaseRawContactDao {

    public NullOrExcludeOppoSimFilterDao(Context context) {
        super(context);
    }

    @Override
    protected String getSelection() {
        return "deleted = 0 and (account_type is null or account_type <> 'com.oppo.contacts.sim')";
    }

    @Override
    protected String getQueryFilterStringDefault() {
        return "deleted = 0 and (account_type is null or account_type <> 'com.oppo.contacts.sim')";
    }
}
