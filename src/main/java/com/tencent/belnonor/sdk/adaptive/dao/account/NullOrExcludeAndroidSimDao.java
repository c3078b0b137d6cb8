/*
 * Selects undeleted raw contacts whose account type is NULL or anything but
 * 'com.android.contacts.sim', so rows with no account stay included.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;

/**
 * 
 *           识别含有android帐户SIM卡类型联系人去除该类联系人
 */
public class NullOrExcludeAndroidSimDao extends BaseRawContactDao {


    public NullOrExcludeAndroidSimDao(Context context) {
        super(context);
    }

    @Override
    protected String getSelection() {
        return "deleted = 0 AND (account_type is null or account_type <> 'com.android.contacts.sim')";
    }

}
