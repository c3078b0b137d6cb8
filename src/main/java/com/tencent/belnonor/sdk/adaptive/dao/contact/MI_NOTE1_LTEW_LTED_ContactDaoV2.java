/*
 * Contact DAO variant with two overrides: getSelection skips deleted rows and rows whose account
 * name is 'USIM' or 'SIM', and insertBatchIdsDefault marks builders with a fixed default account.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

public class MI_NOTE1_LTEW_LTED_ContactDaoV2 extends SIM_Base_ContactDaoV2 {

	public MI_NOTE1_LTEW_LTED_ContactDaoV2(Context context) {
		super(context);
	}
	
	@Override
	protected String getSelection() {
		return ("deleted = 0 AND (account_name is null or (account_name <> 'USIM' AND account_name <> 'SIM' ))");
	}

	/**
	 * Sets the fixed "default" account name and its matching type on the builder, and returns the
	 * same builder so the caller can keep chaining.
	 */
	@Override
	protected ContentProviderOperation.Builder insertBatchIdsDefault(ContentProviderOperation.Builder builder) {
		return (builder.withValue(RawContacts.ACCOUNT_NAME, "default").withValue(RawContacts.ACCOUNT_TYPE, "com.android.contacts.default"));
	}
}
