/*
 * Selection override keeping rows whose account_name is null or not 'c-contacts', the same clause
 * as the K-Touch E619 class.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.Context;

/**
 * 兼容KUPAI_8195
 */
public class KUPAI_8195_ContactDaoV2 extends SIM_Base_ContactDaoV2 {

    public KUPAI_8195_ContactDaoV2(Context context) {
        super(context);
    }

    @Override
    protected final String getSelection() {
        return "deleted = 0 AND "
                + "(account_name is null or account_name <> 'c-contacts' )";
    }
}
