/*
 * Adjusts three hooks: a selection on is_sim_contact, a group refresh reduced to groupDao.reset(),
 * and a default add path that delegates to addOneByOne.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.Context;

import java.util.List;

import app.transfer.BackupItem;

/**
 * 兼容KTouch_W606
 */
public class KTouch_W606_ContactDaoV2 extends SIM_Base_ContactDaoV2 {

    public KTouch_W606_ContactDaoV2(Context context) {
        super(context);
    }

    @Override
    protected final String getSelection() {
        // is_sim_contact < 1 keeps 0 and negative values and drops 1; a null value also drops the
        // row because the comparison is unknown.
        return "deleted = 0 and " + "is_sim_contact < 1 ";
    }

    @Override
    protected final void refreshGroupMap() {
        groupDao.reset();
    }

    @Override
    protected final boolean AddOneByOneDefault(List<BackupItem> contacts, List<String> result,
            int[] pbkMailType) {
        return addOneByOne(contacts, result, pbkMailType);
    }
}
