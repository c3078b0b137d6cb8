/*
 * Selects undeleted raw contacts whose account type is NULL or neither card sub-type, and returns
 * the same clause as the default query filter.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;

public class NullOrExcludeCardSubTypeDao extends BaseRawContactDao {
    public NullOrExcludeCardSubTypeDao(Context context) {
        super(context);
    }

    @Override
    protected String getSelection() {
        return "deleted=0 and (account_type is null or (account_type <>'com.card.contacts.sub1' and account_type <>'com.card.contacts.sub2'))";
    }

    @Override
    protected String getQueryFilterStringDefault() {
        // Repeats the getSelection clause word for word, so an edit to one must be copied to the
        // other to keep them equal.
        return "deleted=0 and (account_type is null or (account_type <>'com.card.contacts.sub1' and account_type <>'com.card.contacts.sub2'))";
    }

}
