/*
 * Inherits the 'Phone'-only read filter from PhoneOnlyContactDao and inserts new raw contacts as
 * 'Phone' with the "Local Phone Account" type.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

/**
 * 将手机联系人插入备份到phone账户
 * 
 *
 */
public class LocalPhoneContactDao extends PhoneOnlyContactDao {

	public LocalPhoneContactDao(Context context) {
		super(context);
	}
	
	@Override
	protected ContentProviderOperation.Builder insertBatchIdsDefault(ContentProviderOperation.Builder builder) {
		// Name and type are set as a pair on the given builder.
		return builder.withValue(RawContacts.ACCOUNT_NAME, "Phone").withValue(RawContacts.ACCOUNT_TYPE, "Local Phone Account");
	}

}
