/*
 * Adjusts SamSung_Base_SIM_ContactDaoV2 with a default row filter and a fixed default account for
 * inserted raw contacts.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

public class Samsung_N9009_ContactDaoV2 extends SamSung_Base_SIM_ContactDaoV2 {

	public Samsung_N9009_ContactDaoV2(Context context) {
		super(context);
	}

	/**
	 * Rows under either listed SIM account name are excluded. The "is null" branch keeps
	 * account-less rows, because in SQL comparing a null account_name with <> yields null, which
	 * would drop them.
	 */
	@Override
	protected String getQueryFilterStringDefault() {
		return "deleted = 0 AND (account_name is null or (account_name <> 'primary.sim.account_name' AND account_name <> 'primary.sim2.account_name'))";
	}
	
	/**
	 * Name and type both get the same fixed value.
	 */
	@Override
	protected ContentProviderOperation.Builder insertBatchIdsDefault(ContentProviderOperation.Builder builder) {
	    builder.withValue(RawContacts.ACCOUNT_NAME, "vnd.sec.contact.phone");
        builder.withValue(RawContacts.ACCOUNT_TYPE, "vnd.sec.contact.phone");
        return builder;
	}
}
