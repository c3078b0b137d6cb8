/*
 * Selects undeleted raw contacts whose account type is NULL or not 'com.card.contacts'; types such
 * as 'com.card.contacts.sub1' still pass.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;

public class NullOrExcludeCardTypeDao extends BaseRawContactDao {

    public NullOrExcludeCardTypeDao(Context context) {
        super(context);
    }

    @Override
    protected String getSelection() {
        return "deleted = 0 and (account_type is null or account_type <> 'com.card.contacts')";
    }

}
