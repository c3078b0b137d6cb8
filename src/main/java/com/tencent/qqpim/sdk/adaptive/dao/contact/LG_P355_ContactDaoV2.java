package com.tencent.qqpim.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.tencent.belnonor.sdk.sync.contact.SYSContactDaoV2;

public class LG_P355_ContactDaoV2 extends SYSContactDaoV2 {
    public LG_P355_ContactDaoV2(Context context) {
        super(context);
    }

    /**
     * Every inserted raw contact carries this fixed account name and type pair.
     */
    @Override
    protected ContentProviderOperation.Builder applyAccountValues(ContentProviderOperation.Builder builder) {
        return builder.withValue("account_name", "LG PC Suite").withValue("account_type", "com.mobileleader.sync");
    }
}
