/*
 * Limits reads to non-deleted rows whose account_name is set and differs from 'card-contacts'. A
 * null account_name fails the <> test.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.Context;

public class MOTO_XT885_ContactDaoV2 extends SIM_Base_ContactDaoV2
{

    public MOTO_XT885_ContactDaoV2(Context context)
    {
        super(context);
    }

    @Override
    protected final String getSelection()
    {
        return "deleted = 0 AND  account_name <> 'card-contacts' ";
    }
}
