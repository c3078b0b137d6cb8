/*
 * Selects raw contacts that are not marked deleted and belong to the account named 'default'.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;

public class DefaultAccountDao extends BaseRawContactDao {

    public DefaultAccountDao(Context context) {
        super(context);
    }

    @Override
    protected String getSelection() {
        return "deleted = 0 AND  account_name = 'default' ";
    }

}
