/*
 * Adds nothing to KUPAI_Base_ContactDaoV2; its constructor only forwards the context.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.Context;

public class KUPAI_8670_ContactDaoV2 extends KUPAI_Base_ContactDaoV2 {
    public KUPAI_8670_ContactDaoV2(Context context)
    {
        super(context);
    }
}
