/*
 * Adapts the system contact DAO in two ways: withAccount clears both account values, and batchAdd
 * is routed through batchAddCompat.
 */
package com.tencent.qqpim.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.tencent.belnonor.sdk.sync.contact.SYSContactDaoV2;

import java.util.List;

public class HTC_DesireZ_Lezo727_ContactDaoV2 extends SYSContactDaoV2 {

	public HTC_DesireZ_Lezo727_ContactDaoV2(Context context) {
		super(context);
	}

	@Override
	protected ContentProviderOperation.Builder withAccount(ContentProviderOperation.Builder add) {
		// Both columns are written as explicit nulls instead of being left off the builder.
		return add.withValue("account_name", null).withValue("account_type", null);
	}

	@Override
	protected boolean batchAdd(@SuppressWarnings("rawtypes") List first, @SuppressWarnings("rawtypes") List second, int[] values) {
		// All three arguments pass through unchanged, and the compat method's boolean is returned
		// as the success flag.
		boolean ok = batchAddCompat(first, second, values);
		return ok;
	}
}
