/*
 * Selection override that filters on contacts_id_in_sim instead of account names, keeping only
 * non-deleted rows where that column is null.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.Context;

/**
 * 兼容KTouch_E780 SIM卡联系人写入
 */
public class KTouch_E780_ContactDaoV2 extends SIM_Base_ContactDaoV2 {

    public KTouch_E780_ContactDaoV2(Context context) {
        super(context);
    }

    @Override
    protected final String getSelection() {
        return "deleted = 0 AND "
                + "contacts_id_in_sim is null";
    }
}
