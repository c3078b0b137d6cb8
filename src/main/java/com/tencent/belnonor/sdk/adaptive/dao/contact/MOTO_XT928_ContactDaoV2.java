/*
 * Filters on account_type rather than account_name. Reads return non-deleted rows with a null type
 * or any type other than 'com.card.contacts'.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.Context;

public class MOTO_XT928_ContactDaoV2 extends SIM_Base_ContactDaoV2
{

    public MOTO_XT928_ContactDaoV2(Context context)
    {
        super(context);
    }

    @Override
    protected final String getSelection() {
        return "deleted = 0 and (account_type is null or account_type <> 'com.card.contacts')";
    }
}
