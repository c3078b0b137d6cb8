/*
 * Excludes undeleted raw contacts of four listed account types, while keeping rows that have no
 * account type.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;

public class HuaweiVoipFilterContactDao extends BaseRawContactDao {

	public HuaweiVoipFilterContactDao(Context context) {
		super(context);
	}

	@Override
	protected String getSelection() {
		// getSelection and getQueryFilterStringDefault return the same condition, so a change to
		// the excluded list must be made in both.
		return  "deleted = 0 AND (account_type is null or (account_type <> 'com.android.huawei.sim' AND account_type <> 'com.android.huawei.secondsim' AND account_type <> 'com.huawei.hwvoipservice.account' AND account_type <> 'com.huawei.meetime.account'))";
	}

	@Override
	protected String getQueryFilterStringDefault() {
	    return "deleted = 0 AND (account_type is null or (account_type <> 'com.android.huawei.sim' AND account_type <> 'com.android.huawei.secondsim' AND account_type <> 'com.huawei.hwvoipservice.account' AND account_type <> 'com.huawei.meetime.account'))";
	}

}
