/*
 * Behaves exactly as LG_Base_ContactDaoV2, passing its context straight through.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.Context;

public class LG_P693_ContactDaoV2 extends LG_Base_ContactDaoV2
{
    public LG_P693_ContactDaoV2(Context context)
    {
        super(context);
    }
}
