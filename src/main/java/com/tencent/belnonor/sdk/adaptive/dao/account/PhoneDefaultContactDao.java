/*
 * Keeps undeleted raw contacts that have no account name or are outside 'SIM0', and inserts new
 * raw contacts as 'Phone' with the "Local Phone Account" type.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.ContentProviderOperation;
import android.content.Context;

/**
 * 不备份sim0联系人
 *
 *
 */
public class PhoneDefaultContactDao extends BaseRawContactDao {
	
	public PhoneDefaultContactDao(Context context) {
		super(context);
	}

	@Override
	protected String getSelection() {
		// The null branch keeps rows that have no account name.
		return "deleted = 0 AND (account_name is null or account_name <> 'SIM0')";
	}
	
	@Override
	protected ContentProviderOperation.Builder insertBatchIdsDefault(ContentProviderOperation.Builder builder) {
		// The literal column names equal RawContacts.ACCOUNT_NAME and RawContacts.ACCOUNT_TYPE.
		builder.withValue("account_name", "Phone");
		builder.withValue("account_type", "Local Phone Account");
		return builder;
	}


}
