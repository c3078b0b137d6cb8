/*
 * Selection override that leaves out the 'g-contacts' and 'c-contacts' accounts while keeping rows
 * with a null account_name.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.Context;

/**
 * 酷派 SIM卡联系人写入
 */
public class KUPAI_Base_ContactDaoV2 extends SIM_Base_ContactDaoV2 {

    public KUPAI_Base_ContactDaoV2(Context context) {
        super(context);
    }

    @Override
    protected final String getSelection() {
        return "deleted = 0 AND "
                + "(account_name is null or (account_name <> 'g-contacts' AND account_name <> 'c-contacts'))";
    }
}
