/*
 * Limits reads to non-deleted rows in the 'local-contacts' account. Rows with any other
 * account_name, or a null one, are excluded.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.Context;

public class MOTO_XT778_ContactDaoV2 extends SIM_Base_ContactDaoV2
{

    public MOTO_XT778_ContactDaoV2(Context context)
    {
        super(context);
    }

    @Override
    protected final String getSelection()
    {
        return "deleted = 0 AND account_name ='local-contacts'";
    }
}
