/*
 * Reads through SIM_Base_ContactDaoV2 while leaving out the 'SIM contacts' account, and writes
 * inserted raw contacts to the phone-local account.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;

/**
 * SONY XPERIA Z (L36h)
 *
 */
public class SONY_XperiaZ_L36h_ContactDaoV2 extends SIM_Base_ContactDaoV2 {

	public SONY_XperiaZ_L36h_ContactDaoV2(Context context) {
		super(context);
	}

	/**
	 * A null account name is kept explicitly, because a <> comparison against NULL alone would not
	 * match in SQL.
	 */
	private static final String SE_LT28h_PHONE_SELECTION = "deleted = 0"
			+ " AND (" + RawContacts.ACCOUNT_NAME + " is null or " + RawContacts.ACCOUNT_NAME
			+ " <> 'SIM contacts'" + ")";

	@Override
	protected final String getSelection() {
		return SE_LT28h_PHONE_SELECTION;
	}

	@Override
	protected final ContentProviderOperation.Builder insertBatchIdsDefault(ContentProviderOperation.Builder builder) {
		return builder
				.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, "Phone contacts")
				.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE,	"com.sonyericsson.localcontacts");
	}
}
