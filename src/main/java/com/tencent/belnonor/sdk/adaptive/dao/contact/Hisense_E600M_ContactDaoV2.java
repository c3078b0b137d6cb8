/*
 * Selection override keeping non-deleted rows whose account_name is null or anything other than
 * the single USIM account name shown.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.Context;

/**
 * 兼容(Hisense E600M) SIM卡联系人写入
 */
public class Hisense_E600M_ContactDaoV2 extends SIM_Base_ContactDaoV2 {
    public Hisense_E600M_ContactDaoV2(Context context) {
        super(context);
    }

    @Override
    protected final String getSelection() {
        return "deleted = 0 and " + "(account_name is null or account_name <> "
                + "'accountname.hmct.contacts.card.usim')";
    }

}
