/*
 * Selects undeleted raw contacts whose account name is NULL or neither 'sim1-contacts' nor
 * 'sim2-contacts'.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;

public class SimNullOrNonSimDao extends BaseRawContactDao {

    public SimNullOrNonSimDao(Context context) {
        super(context);
    }


    @Override
    protected String getSelection() {
        return "deleted = 0 and (account_name is null or (account_name<>'sim1-contacts' and account_name<>'sim2-contacts'))";
    }

}
