/*
 * Keeps rows whose account_type is null or is neither of the two SIM types shown, and stamps
 * inserted rows with a 'Phone' account.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;

/**
 * 兼容 ILa LA2-SN
 */
public class ILa_LA2_SN_ContactDaoV3 extends SIM_Base_ContactDaoV2 {
    public ILa_LA2_SN_ContactDaoV3(Context context) {
        super(context);
    }

    @Override
    protected final String getSelection() {
        return "deleted = 0 and "
                + "(account_type is null or (account_type<>'com.android.contact.sim' and account_type<>'com.android.contact.sim2'))";
    }

    @Override
    protected final ContentProviderOperation.Builder insertBatchIdsDefault(ContentProviderOperation.Builder builder) {
        // Name and type are both set to "Phone"; withValue returns the same builder, so the chain
        // is handed back as is.
        return builder.withValue("account_name", "Phone").withValue("account_type", "Phone");
    }

}
