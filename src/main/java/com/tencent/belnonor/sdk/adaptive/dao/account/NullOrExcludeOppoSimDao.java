/*
 * Selects undeleted raw contacts whose account type is NULL or other than 'com.oppo.contacts.sim';
 * the Android SIM type still passes.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;

public class NullOrExcludeOppoSimDao extends BaseRawContactDao {

    public NullOrExcludeOppoSimDao(Context context) {
        super(context);
    }

    @Override
    protected String getSelection() {
        return "deleted = 0 and (account_type is null or account_type <> 'com.oppo.contacts.sim')";
    }

}
