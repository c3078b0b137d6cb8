/*
 * Selects undeleted raw contacts with no account name or one other than 'SIM1' and 'SIM2', uses
 * that clause as the default query filter too, and puts the 'PHONE' account with type
 * 'com.android.localphone' on insert builders.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

public class PhoneNullOrExcludeSim1Sim2Dao extends BaseRawContactDao{

	public PhoneNullOrExcludeSim1Sim2Dao(Context context) {
		super(context);
	}

	@Override
	protected String getSelection() {
		return "deleted = 0 AND (account_name is null or (account_name <> 'SIM1' AND account_name <> 'SIM2'))";
	}

	@Override
	protected String getQueryFilterStringDefault() {
		// Copies the getSelection clause word for word; edit both together to keep them equal.
		return "deleted = 0 AND (account_name is null or (account_name <> 'SIM1' AND account_name <> 'SIM2'))";
	}

	@Override
	protected ContentProviderOperation.Builder insertBatchIdsDefault(ContentProviderOperation.Builder builder) {
		return builder.withValue(RawContacts.ACCOUNT_NAME, "PHONE").withValue(RawContacts.ACCOUNT_TYPE, "com.android.localphone");
	}
	
}
