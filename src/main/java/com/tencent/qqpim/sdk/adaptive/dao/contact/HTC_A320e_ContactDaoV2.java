/*
 * Overrides the account hook of the system contact DAO to set a fixed pcsc account name and HTC
 * account type.
 */
package com.tencent.qqpim.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.tencent.belnonor.sdk.sync.contact.SYSContactDaoV2;

public class HTC_A320e_ContactDaoV2 extends SYSContactDaoV2 {

	public HTC_A320e_ContactDaoV2(Context context) {
		super(context);
	}

	@Override
	protected ContentProviderOperation.Builder applyAccountValues(ContentProviderOperation.Builder add) {
		// Returns the same builder with both values set, so the caller can keep chaining.
		return add.withValue("account_name", "pcsc").withValue("account_type", "com.htc.android.pcsc");
	}
}
