/*
 * Reads contacts through the SIM base DAO with its own selection, and sets a default account on
 * the builder in insertBatchIdsDefault.
 */
package com.tencent.qqpim.sdk.adaptive.dao.contact;

import com.tencent.belnonor.sdk.adaptive.dao.contact.SIM_Base_ContactDaoV2;
import android.content.ContentProviderOperation;
import android.content.Context;

public class ZTE_N918St_MIUI6_ContactDaoV2 extends SIM_Base_ContactDaoV2 {

	public ZTE_N918St_MIUI6_ContactDaoV2(Context context) {
		super(context);
	}

	@Override
	protected String getSelection() {
		// The null test keeps rows with no account, which the two inequalities alone would drop,
		// since comparing null in SQL is never true.
		return "deleted = 0 and (account_name is null or (account_name<>'USIM' and account_name<>'SIM'))";
	}

	@Override
	protected ContentProviderOperation.Builder insertBatchIdsDefault(ContentProviderOperation.Builder add) {
		// Both values are added to the builder that was passed in, and that builder is returned.
		add = add.withValue("account_name", "default").withValue("account_type", "com.android.contacts.default");
		return add;
	}
}
