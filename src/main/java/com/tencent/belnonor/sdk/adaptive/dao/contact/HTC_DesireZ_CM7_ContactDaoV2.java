/*
 * Overrides the base contact DAO for one device model: it selects undeleted rows outside two
 * excluded accounts and inserts rows with null account values.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation.Builder;
import android.content.Context;

public class HTC_DesireZ_CM7_ContactDaoV2 extends SIM_Base_ContactDaoV2 {

    public HTC_DesireZ_CM7_ContactDaoV2(Context context) {
        super(context);
    }

    @Override
    protected String getSelection() {
        // The explicit null test keeps account-less rows, which the <> comparisons alone would
        // drop.
        return "deleted = 0 AND (account_name is null or (account_name <> 'HTC' and account_name <> 'SIM'))";
    }

    @Override
    protected Builder insertBatchIdsDefault(Builder op) {
        return op.withValue("account_name", null)
                .withValue("account_type", null);

    }

}
