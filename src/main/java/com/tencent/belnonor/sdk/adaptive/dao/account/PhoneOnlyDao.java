/*
 * Selects undeleted raw contacts in the 'phone-contacts' account and puts that same account, typed
 * 'com.contacts.phone', on builders given to insertBatchIdsDefault, so the name written matches
 * the one selected.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.ContentProviderOperation.Builder;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

/**
 *           手机联系人
 */
public class PhoneOnlyDao extends BaseRawContactDao{


	public PhoneOnlyDao(Context context) {
		super(context);
	}

	@Override
	protected String getSelection() {
		return "deleted = 0 AND account_name ='phone-contacts'";
	}

	@Override
	protected Builder insertBatchIdsDefault(Builder builder) {
		return builder.withValue(RawContacts.ACCOUNT_NAME, "phone-contacts").withValue(RawContacts.ACCOUNT_TYPE, "com.contacts.phone");
	}
}
