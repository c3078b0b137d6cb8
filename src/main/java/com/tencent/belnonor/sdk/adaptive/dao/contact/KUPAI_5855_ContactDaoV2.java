/*
 * Selection override that keeps only non-deleted rows whose account_name is exactly
 * 'local-contacts'; null and other names are excluded.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.Context;

/**
 * KUPAI 5855
 */
public class KUPAI_5855_ContactDaoV2 extends SIM_Base_ContactDaoV2 {

    public KUPAI_5855_ContactDaoV2(Context context) {
        super(context);
    }

    @Override
    protected final String getSelection() {
        return "deleted = 0 AND "
                + "account_name = 'local-contacts'";
    }
}
