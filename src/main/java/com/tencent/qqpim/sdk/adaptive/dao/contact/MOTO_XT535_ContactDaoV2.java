/*
 * Adds no behaviour of its own and passes construction to MOTO_XT_Base_ContactDaoV2.
 */
package com.tencent.qqpim.sdk.adaptive.dao.contact;

import com.tencent.belnonor.sdk.adaptive.dao.contact.MOTO_XT_Base_ContactDaoV2;
import android.content.Context;

/**
 * MOTO-XT535的联系人
 */
public class MOTO_XT535_ContactDaoV2 extends MOTO_XT_Base_ContactDaoV2 {
	
	public MOTO_XT535_ContactDaoV2(Context c) {
        super(c);
    }
}
