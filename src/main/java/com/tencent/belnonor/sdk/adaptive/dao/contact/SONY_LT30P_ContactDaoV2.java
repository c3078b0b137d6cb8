/*
 * Sony LT30P adapter that changes only the insert step. It adds the phone-local account name and
 * type to each raw contact builder and inherits reads and updates from SYSContactDaoV2.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract;

import com.tencent.belnonor.dao.contact.SYSContactDaoV2;

/**
 * SONY LT30P
 */
public class SONY_LT30P_ContactDaoV2 extends SYSContactDaoV2 {
	
	public SONY_LT30P_ContactDaoV2(Context context) {
		super(context);
	}
	
	@Override
	protected final ContentProviderOperation.Builder insertBatchIdsDefault(ContentProviderOperation.Builder builder) {
		return builder
				.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, "Phone contacts")
				.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, "com.sonyericsson.localcontacts");
	}

}
