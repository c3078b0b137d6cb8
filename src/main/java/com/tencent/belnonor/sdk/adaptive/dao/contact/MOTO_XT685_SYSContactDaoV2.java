/*
 * Limits reads to non-deleted rows whose account_name is null or matches neither 'sim1-contacts'
 * nor 'sim2-contacts', so rows of both SIM accounts are left out.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.Context;

public class MOTO_XT685_SYSContactDaoV2 extends SIM_Base_ContactDaoV2
{

    public MOTO_XT685_SYSContactDaoV2(Context context)
    {
        super(context);
    }

    @Override
    protected final String getSelection()
    {
        return "deleted = 0 and (account_name is null or (account_name<>'sim1-contacts' and account_name<>'sim2-contacts'))";
    }
}
