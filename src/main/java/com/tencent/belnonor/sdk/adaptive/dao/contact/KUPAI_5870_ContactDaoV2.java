/*
 * Contact DAO variant that inherits the base KUPAI behaviour but overrides one builder hook to tag
 * inserted raw contacts with a fixed local account.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

/**
 * KUPAI 5870 联系人适配：新增联系人时写入 local-contacts 账户
 */
public class KUPAI_5870_ContactDaoV2 extends KUPAI_Base_ContactDaoV2 {

	public KUPAI_5870_ContactDaoV2(Context context) {
		super(context);
	}
	
	@Override
	protected ContentProviderOperation.Builder insertBatchIdsDefault(ContentProviderOperation.Builder builder) 
	{
		final String accountName = "local-contacts";
		final String accountType = "com.coolpad.contacts";
		// Name and type are written together, returning the same builder for further chaining.
		return builder.withValue(RawContacts.ACCOUNT_NAME, accountName)
				.withValue(RawContacts.ACCOUNT_TYPE, accountType);
	}
}
