/*
 * Overrides the base contact DAO for one device model: it selects undeleted rows whose account is
 * null or not one of the two excluded names, and writes inserts under the pcsc account.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation.Builder;
import android.content.Context;

public class HTC_DesireZ_ContactDaoV2 extends SIM_Base_ContactDaoV2 {

    public HTC_DesireZ_ContactDaoV2(Context context) {
        super(context);
    }

    @Override
    protected String getSelection() {
        return "deleted = 0 AND (account_name is null or (account_name <> 'HTC' and account_name <> 'SIM'))";

    }

    @Override
    protected Builder insertBatchIdsDefault(Builder op) {
        return op.withValue("account_name", "pcsc")
                .withValue("account_type", "com.htc.android.pcsc");
    }

}
