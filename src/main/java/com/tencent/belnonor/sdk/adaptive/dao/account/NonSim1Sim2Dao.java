/*
 * Reads undeleted raw contacts that have no account or whose account is neither of the two
 * SIM-slot accounts. Batch inserts are tagged with the local phone-contacts account name and type.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.ContentProviderOperation;
import android.content.Context;

/**
 * 判断所有的定制的 电话本插入操作
 */
public class NonSim1Sim2Dao extends BaseRawContactDao { 
	public NonSim1Sim2Dao(Context context) {
		super(context);
	}

	@Override
	protected String getSelection() {
		return "deleted = 0 AND "
				+ " (account_name is null" // SIM卡1，2的联系人过滤掉
				+ " or (account_name <> 'SIM1 contacts'"
				+ " AND account_name <> 'SIM2 contacts'))";
	}
	/**
	 * 判断所有的定制的操作
	 */
	@Override
	protected ContentProviderOperation.Builder insertBatchIdsDefault(ContentProviderOperation.Builder builder) {
		return builder.withValue(
				"account_name", "Phone contacts").withValue(
						"account_type", "com.sonyericsson.localcontacts");
	}

}
