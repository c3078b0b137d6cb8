/*
 * Selects undeleted raw contacts whose account name is exactly 'Phone contacts'; there is no NULL
 * branch.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;

public class PhoneContactsOnlyDao extends BaseRawContactDao {

    public PhoneContactsOnlyDao(Context context) {
        super(context);
    }

    @Override
    protected String getSelection() {
        return "deleted = 0 AND account_name = 'Phone contacts'";
    }

}
