/*
 * Subclass of SYSContactDaoV2 that changes only the account pair applyAccountValues writes onto
 * operation builders.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.sdk.sync.contact.SYSContactDaoV2;

public class OPPO_X909_CM11_ContactDaoV2 extends SYSContactDaoV2 {

	public OPPO_X909_CM11_ContactDaoV2(Context context) {
		super(context);
	}

	/**
	 * Adds ACCOUNT_NAME "PHONE" and ACCOUNT_TYPE "com.android.localphone" to the builder and
	 * returns it; the name here is upper case.
	 */
	@Override
	protected ContentProviderOperation.Builder applyAccountValues(ContentProviderOperation.Builder builder) {
		return builder
				.withValue(RawContacts.ACCOUNT_NAME, "PHONE")
				.withValue(RawContacts.ACCOUNT_TYPE, "com.android.localphone");
	}

}
