/*
 * Behaves exactly as SamSung_Base_SIM_ContactDaoV2, passing its context straight through
 * unchanged.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.Context;

public class Samsung_GT_S7500_ContactDaoV2 extends SamSung_Base_SIM_ContactDaoV2
{
    public Samsung_GT_S7500_ContactDaoV2(Context c)
    {
        super(c);
    }
}
