/*
 * Limits reads to non-deleted rows with no account_name at all. Any row stored under a named
 * account is left out.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.Context;

public class MOTO_ME855_ContactDaoV2 extends SIM_Base_ContactDaoV2
{

    public MOTO_ME855_ContactDaoV2(Context context)
    {
        super(context);
    }

    @Override
    protected final String getSelection()
    {
        return "deleted = 0 AND account_name is null";
    }
}
