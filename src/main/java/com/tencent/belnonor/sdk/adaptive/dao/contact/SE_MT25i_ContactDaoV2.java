/*
 * For this Sony Ericsson model only insertion differs from the system DAO: each inserted raw
 * contact's builder gets the phone-local account name and type, while reads and updates stay
 * inherited.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract;

import com.tencent.belnonor.dao.contact.SYSContactDaoV2;

/**
 * SONY ERICSSON 机型的联系人Dao，新建联系人写入手机账户
 */
public class SE_MT25i_ContactDaoV2 extends SYSContactDaoV2 {

	public SE_MT25i_ContactDaoV2(Context context) {
		super(context);
	}

	@Override
	protected final ContentProviderOperation.Builder insertBatchIdsDefault(ContentProviderOperation.Builder builder) {
		return builder.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, "Phone contacts").withValue(
				ContactsContract.RawContacts.ACCOUNT_TYPE, "com.sonyericsson.localcontacts");
	}

}
