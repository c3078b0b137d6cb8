/*
 * Sony Ericsson SK17i adapter that changes only the insert step, adding the phone-local account
 * name and type to each raw contact builder; everything else comes from SYSContactDaoV2.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract;

import com.tencent.belnonor.dao.contact.SYSContactDaoV2;

/**
 *  SONY ERICSSON SK17i
 *
 */
public class SE_SK17i_ContactsDaoV2 extends SYSContactDaoV2 {
	public SE_SK17i_ContactsDaoV2(Context context) {
		super(context);
	}
	
	@Override
	protected final ContentProviderOperation.Builder insertBatchIdsDefault(ContentProviderOperation.Builder builder) {
		return builder
				.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, "Phone contacts")
				.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, "com.sonyericsson.localcontacts");
	}

}
