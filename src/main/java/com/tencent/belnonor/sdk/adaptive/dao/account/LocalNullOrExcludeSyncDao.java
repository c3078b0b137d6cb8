/*
 * Selects undeleted raw contacts with no account name or one other than 'g-contacts' and
 * 'c-contacts', and sets the local-contacts account on insert builders.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

public class LocalNullOrExcludeSyncDao extends BaseRawContactDao{
	public LocalNullOrExcludeSyncDao( Context context) {
		super(context);
	}

	@Override
	protected String getSelection() {
		// The 'is null' branch is needed because NULL <> 'g-contacts' is unknown in SQL and would
		// drop rows that have no account.
		return "deleted = 0 AND (account_name is null or (account_name <> 'g-contacts' AND account_name <> 'c-contacts'))";
	}

	@Override
	protected ContentProviderOperation.Builder insertBatchIdsDefault(ContentProviderOperation.Builder builder) {
		return builder.withValue(RawContacts.ACCOUNT_NAME, "local-contacts").withValue(RawContacts.ACCOUNT_TYPE, "com.local.contacts");
	}
}
