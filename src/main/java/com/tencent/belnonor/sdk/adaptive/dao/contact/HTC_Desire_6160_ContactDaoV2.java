/*
 * Overrides the base contact DAO for one device model: it selects undeleted rows whose account is
 * null or neither SIM nor SUBSIM, and tags inserted rows with the pcsc account.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation.Builder;
import android.content.Context;

public class HTC_Desire_6160_ContactDaoV2 extends SIM_Base_ContactDaoV2 {

    public HTC_Desire_6160_ContactDaoV2(Context context) {
        super(context);
    }

    @Override
    protected String getSelection() {
        return "deleted = 0 AND (account_name is null or (account_name <> 'SIM' AND account_name <> 'SUBSIM'))";
    }

    @Override
    protected Builder insertBatchIdsDefault(Builder op) {
        return op.withValue("account_name", "pcsc")
                .withValue("account_type", "com.htc.android.pcsc");
    }
}
