/*
 * Overrides two hooks: a selection that keeps rows whose account_name is null or is neither 'SIM
 * 1' nor 'SIM 2', and the filter that queues contact ids for deletion.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.Context;

import java.util.ArrayList;

/**
 * 兼容U8950D SIM卡联系人写入
 */
public class HW_U8950D_ContactDaoV2 extends SIM_Base_ContactDaoV2 {

    public HW_U8950D_ContactDaoV2(Context context) {
        super(context);
    }

    @Override
    protected final String getSelection() {
        return "deleted = 0 AND " + "(account_name is null or (account_name <> 'SIM 1' AND account_name <> 'SIM 2'))";
    }

    @Override
    protected final void filterGroupNameIsNull(ArrayList<Integer> toDeleteContactIds, int contactId) {
        // Despite the method name, the id is queued when groupDao has a non-null name for it; ids
        // with a null name are skipped, and no duplicate check is made.
        if (groupDao.getNameAt(contactId) != null) {
            toDeleteContactIds.add(contactId);
        }
    }
}
