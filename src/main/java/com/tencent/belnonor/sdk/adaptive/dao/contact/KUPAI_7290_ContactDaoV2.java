/*
 * Selection override that keeps only non-deleted rows whose account_name equals 'Phone'; rows with
 * a null name never match.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.Context;

/**
 * 兼容KUPAI 7290
 */
public class KUPAI_7290_ContactDaoV2 extends SIM_Base_ContactDaoV2 {

    public KUPAI_7290_ContactDaoV2(Context context) {
        super(context);
    }

    @Override
    protected final String getSelection() {
        return "deleted = 0 AND "
                + "account_name = 'Phone'";
    }
}
