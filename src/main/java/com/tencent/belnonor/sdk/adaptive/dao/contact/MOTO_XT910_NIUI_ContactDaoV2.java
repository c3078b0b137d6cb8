/*
 * Limits reads to non-deleted rows whose account_name is exactly 'default'. Rows with a null or
 * any other account name are excluded.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.Context;

public class MOTO_XT910_NIUI_ContactDaoV2 extends SIM_Base_ContactDaoV2
{

    public MOTO_XT910_NIUI_ContactDaoV2(Context context)
    {
        super(context);
    }

    @Override
    protected final String getSelection()
    {
        return "deleted = 0 AND  account_name = 'default' ";
    }
}
