/*
 * Refreshes group data straight through groupDao, and reports as the default group id the id that
 * groupDao finds for a fixed group name.
 */
package com.tencent.transfer.services.dataprovider.dao.adaptive.dao.contact;

import android.content.Context;

public class MOTO_MB525_ContactDaoV2 extends MOTO_ME_base_ContactDaoV2
{
    @Override
    protected void refreshGroupMap() {
        groupDao.refresh();
    }

    @Override
    protected int getDefaultGroupId() {
        return groupDao.getGroupIdByName("简明地址簿");
    }

    public MOTO_MB525_ContactDaoV2(Context context)
    {
        super(context);
    }
}
