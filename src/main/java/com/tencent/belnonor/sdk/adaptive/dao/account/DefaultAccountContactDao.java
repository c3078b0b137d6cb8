/*
 * Keeps undeleted raw contacts outside the 'SIM' and 'SUBSIM' accounts, and stamps each inserted
 * raw contact with the 'default' account name and type.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

/**
 * 不备份sim和subsim账户联系人，新联系人插入到default账户
 *
 *
 */
public class DefaultAccountContactDao extends BaseRawContactDao {
	
	public DefaultAccountContactDao(Context context) {
		super(context);
	}

	@Override
	protected String getSelection() {
		// The spaces inside the pieces keep the concatenated SQL words apart. A null account_name
		// fails both comparisons.
		return " deleted=0 " +
			" AND account_name <> 'SIM' and account_name<>'SUBSIM'" ;
	}

	@Override
	protected ContentProviderOperation.Builder insertBatchIdsDefault(ContentProviderOperation.Builder builder) {
		builder.withValue(RawContacts.ACCOUNT_NAME, "default");
		builder.withValue(RawContacts.ACCOUNT_TYPE, "com.android.contacts.default");
		return builder;
	}

}
