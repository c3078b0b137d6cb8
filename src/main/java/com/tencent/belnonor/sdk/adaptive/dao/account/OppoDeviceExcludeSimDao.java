/*
 * Selects undeleted raw contacts with a NULL account type or one that is neither the OPPO nor the
 * Android SIM type, and puts the 'oppo' account with type 'com.oppo.contacts.device' on insert
 * builders.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.ContentProviderOperation.Builder;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

/**
 *           OPPO手机联系人
 */
public class OppoDeviceExcludeSimDao extends BaseRawContactDao {


	public OppoDeviceExcludeSimDao(Context context) {
		super(context);
	}

	@Override
	protected String getSelection() {
		return "deleted = 0 AND (account_type is null or (account_type <> 'com.oppo.contacts.sim' AND account_type <> 'com.android.contacts.sim'))";
	}

	@Override
	protected Builder insertBatchIdsDefault(Builder builder) {
		return builder.withValue(RawContacts.ACCOUNT_NAME, "oppo").withValue(RawContacts.ACCOUNT_TYPE, "com.oppo.contacts.device");
	}

}
