/*
 * Limits reads to non-deleted rows outside the 'card-contacts' account. The explicit null test
 * keeps rows that have no account_name.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.Context;

public class MOTO_XT910_ContactDaoV2 extends SIM_Base_ContactDaoV2
{

    public MOTO_XT910_ContactDaoV2(Context context)
    {
        super(context);
    }

    @Override
    protected final String getSelection()
    {
        return "deleted = 0 and (account_name is null or account_name<>'card-contacts')";
    }
}
