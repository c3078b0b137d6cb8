/*
 * Uses the parent SYSContactDaoV2 for everything except insertion. There, each new raw contact is
 * given the "Device" account name and its paired account type.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.dao.contact.SYSContactDaoV2;

/**
 * 将手机联系人插入备份到device账户
 * 
 *
 */
public class DeviceContactDao extends SYSContactDaoV2 {

	public DeviceContactDao(Context context) {
		super(context);
	}
	
	@Override
	protected ContentProviderOperation.Builder insertBatchIdsDefault(ContentProviderOperation.Builder builder) {
		// The name and type are written as a pair so the inserted row belongs to one account.
		return builder.withValue(RawContacts.ACCOUNT_NAME, "Device").withValue(RawContacts.ACCOUNT_TYPE, "asus.local.phone");
	}

}
