/*
 * Reads undeleted raw contacts that have no account or belong to an account other than the single
 * SIM account. Batch-inserted contacts get the local phone-contacts account name and type.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.ContentProviderOperation;
import android.content.Context;

/**
 * 通讯录非SIM卡联系人
 */
public class NonSimContactDao2 extends BaseRawContactDao { 
	public NonSimContactDao2(Context context) {
		super(context);
	}

	@Override
	protected String getSelection() {
		return "deleted = 0 "
				+ "AND "
				+ "(account_name is null" // SIM卡联系人过滤掉
				+ " or account_name <> 'SIM contacts')";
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
