/*
 * Subclasses the system contact DAO so raw-contact insert builders get null ACCOUNT_NAME and
 * ACCOUNT_TYPE, leaving new contacts unattached to any account.
 */
package com.tencent.qqpim.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.sdk.sync.contact.SYSContactDaoV2;

public class ZTE_X876_CM7_ContactDaoV2 extends SYSContactDaoV2 {
	public ZTE_X876_CM7_ContactDaoV2(Context context) {
		super(context);
	}

	@Override
	protected ContentProviderOperation.Builder applyAccountValues(ContentProviderOperation.Builder builder) {
		// Returns the same builder, chained, so the caller can keep adding values to it.
		return builder.withValue(RawContacts.ACCOUNT_NAME, null).withValue(RawContacts.ACCOUNT_TYPE, null);
	}
}
