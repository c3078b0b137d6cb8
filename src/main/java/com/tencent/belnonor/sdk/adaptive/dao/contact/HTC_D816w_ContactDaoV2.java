/*
 * Overrides the base contact DAO for one device model: it supplies a selection of undeleted rows
 * outside two excluded accounts, tags inserted rows with the pcsc account, and strips spaces and
 * hyphens from numbers.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation.Builder;
import android.content.Context;

public class HTC_D816w_ContactDaoV2 extends SIM_Base_ContactDaoV2 {
    public HTC_D816w_ContactDaoV2(Context context) {
        super(context);
    }

    @Override
    protected String getSelection() {
        return "deleted=0 and account_name<>'SUBSIM' and account_name<>'SIM'";
    }

    @Override
    protected Builder insertBatchIdsDefault(Builder builder) {
        return builder.withValue("account_name", "pcsc").withValue("account_type",
                "com.htc.android.pcsc");
    }

    /**
     * 去掉号码中的空格和连字符
     */
    @Override
    protected String needDelNumSpace(String telNumber) {
        // Null and empty input are returned unchanged; for example "12 34-56" becomes "123456".
        return (telNumber != null && telNumber.length() > 0) ? telNumber.replaceAll(" ", "")
                .replaceAll("-", "") : telNumber;
    }
}
