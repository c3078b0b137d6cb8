/*
 * Reuses MOTO_ME_base_ContactDaoV2 but looks up the default group by the escaped group name. It
 * also resets groupDao when resources are released.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.Context;

public class MOTO_MB525_ContactDaoV2 extends MOTO_ME_base_ContactDaoV2
{

    public MOTO_MB525_ContactDaoV2(Context context)
    {
        super(context);
    }

    @Override
    protected final void releaseResources()
    {
        groupDao.reset();
    }

    @Override
    protected final int getDefaultGroupId()
    {
        return getGroupId("\u7B80\u660E\u5730\u5740\u7C3F");
    }
}
