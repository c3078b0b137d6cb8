/*
 * Limits reads to non-deleted rows whose account_name is null or is neither 'c_contact_sub1' nor
 * 'c_contact_sub2', so rows of those two accounts are skipped.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.Context;

public class NUBIA_NX507J_ContactDaoV2 extends SIM_Base_ContactDaoV2
{

    public NUBIA_NX507J_ContactDaoV2(Context context)
    {
        super(context);
    }

    @Override
    protected final String getSelection()
    {
        return "deleted = 0 AND (account_name is null or (account_name <> 'c_contact_sub1' AND account_name <>'c_contact_sub2'))";
    }
}
