/*
 * Keeps undeleted raw contacts that have no account name or whose name is neither of the two
 * excluded names, and puts inserted raw contacts into the 'pcsc' account.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

/**
 * 将手机联系人插入备份到pcsc账户
 * 
 *
 */
public class HtcPcscContactDao extends BaseRawContactDao {


	public HtcPcscContactDao(Context context) {
		super(context);
	}

	@Override
	protected String getSelection() {
		// The "is null" branch keeps rows without an account name, which the inequalities alone
		// would drop.
		return "deleted = 0 AND (account_name is null or (account_name <> 'HTC' and account_name <> 'SIM'))";
	}
	
	@Override
	protected ContentProviderOperation.Builder insertBatchIdsDefault(ContentProviderOperation.Builder builder) {
		return builder.withValue(RawContacts.ACCOUNT_NAME, "pcsc").withValue(RawContacts.ACCOUNT_TYPE, "com.htc.android.pcsc");
	}
}
