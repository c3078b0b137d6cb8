/*
 * Keeps undeleted raw contacts whose account type is not one of the two listed SIM types, and
 * inserts new raw contacts into the 'default' account.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

/**
 * 不备份sim账户联系人
 *
 *
 */
public class DefaultContactsSimContactDao extends BaseRawContactDao {

	public DefaultContactsSimContactDao(Context context) {
		super(context);
	}

	@Override
	protected String getSelection() {
	    // The explicit null test keeps raw contacts that have no account type. Under SQL null
	    // rules, the two inequality checks alone would drop them.
	    return "deleted = 0 AND (account_type is null or (account_type <> 'com.android.contacts.sim' AND account_type <> 'com.android.contacts.usim'))";
	}

	@Override
	protected ContentProviderOperation.Builder insertBatchIdsDefault(ContentProviderOperation.Builder builder) {
		// Both values are set on the caller's builder, which is then returned for further
		// chaining.
		builder.withValue(RawContacts.ACCOUNT_NAME, "default").withValue(RawContacts.ACCOUNT_TYPE, "com.android.contacts.default");
		return builder;
	}

}
