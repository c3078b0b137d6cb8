/*
 * Device-specific contact DAO that only forwards its Context to Samsung_Base_ContactDaoV2 and
 * overrides nothing.
 */
package com.tencent.qqpim.sdk.adaptive.dao.contact;

import com.tencent.belnonor.sdk.adaptive.dao.contact.Samsung_Base_ContactDaoV2;
import android.content.Context;

public class SumSung_GT_I9050_ContactV2 extends Samsung_Base_ContactDaoV2 {
    public SumSung_GT_I9050_ContactV2(Context context) {
        super(context);
    }
}
