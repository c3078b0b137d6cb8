/*
 * Keeps undeleted raw contacts outside the two listed SIM account types, and inserts new raw
 * contacts into the 'Phone' account with its listed type.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

/**
 * 不备份华为sim卡账户联系人
 *
 *
 */
public class HuaweiPhoneFilterContactDao extends BaseRawContactDao {

	public HuaweiPhoneFilterContactDao(Context context) {
		super(context);
	}

	@Override
	protected String getSelection() {
		// Without an "is null" branch, rows whose account_type is null fail both inequalities and
		// are excluded.
		return "deleted = 0 AND account_type <> 'com.android.huawei.sim' AND account_type <> 'com.android.huawei.secondsim'";
	}

	@Override
	protected ContentProviderOperation.Builder insertBatchIdsDefault(ContentProviderOperation.Builder builder) {
		// Sets the account pair on the given builder and returns it.
		return builder.withValue(RawContacts.ACCOUNT_NAME, "Phone").withValue(RawContacts.ACCOUNT_TYPE, "com.android.huawei.phone");
	}
}
