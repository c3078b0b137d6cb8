/*
 * Overrides the account hook of the system contact DAO to set the account name PHONE and the type
 * com.android.localphone.
 */
package com.tencent.qqpim.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.tencent.belnonor.sdk.sync.contact.SYSContactDaoV2;

public class MI_3C_NamelessROM_ContactDaoV2 extends SYSContactDaoV2 {

	public MI_3C_NamelessROM_ContactDaoV2(Context context) {
		super(context);
	}

	@Override
	protected ContentProviderOperation.Builder applyAccountValues(ContentProviderOperation.Builder add) {
		// Returns the same builder with both values added, so the caller can keep chaining.
		return add.withValue("account_name", "PHONE").withValue("account_type", "com.android.localphone");
	}
}
