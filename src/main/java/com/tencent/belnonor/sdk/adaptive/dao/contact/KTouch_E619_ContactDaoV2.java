/*
 * Selection override keeping non-deleted rows whose account_name is null or anything other than
 * 'c-contacts'; the null test keeps unnamed rows.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.Context;

/**
 * K-Touch E619
 */
public class KTouch_E619_ContactDaoV2 extends SIM_Base_ContactDaoV2 {

    public KTouch_E619_ContactDaoV2(Context context) {
        super(context);
    }

    @Override
    protected final String getSelection() {
        return "deleted = 0 AND "
                + "(account_name is null or account_name <> 'c-contacts')";
    }
}
