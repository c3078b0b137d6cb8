/*
 * Inherits the parent's mode_id-filtered queries unchanged and only replaces the group-map refresh
 * with a plain groupDao.reset().
 */
package com.tencent.transfer.services.dataprovider.dao.adaptive.dao.contact;

import android.content.Context;

public class ZTE_N600_ContactDaoV2 extends ZTE_Base_ContactDaoV2 {

    public ZTE_N600_ContactDaoV2(Context context) {
        super(context);
    }

    @Override
    protected void refreshGroupMap() {
        groupDao.reset();
    }

}
