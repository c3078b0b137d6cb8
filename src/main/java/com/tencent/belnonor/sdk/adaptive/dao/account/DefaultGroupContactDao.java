/*
 * Keeps undeleted raw contacts outside the two listed SIM account types. It takes the default
 * group id from the group named "所有联系人", and routes the default-group case to
 * handleOperationsFromCategory.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;

import java.util.ArrayList;

/**
 * 不备份华为sim卡账户联系人
 * 
 *
 */
public class DefaultGroupContactDao extends BaseRawContactDao {

	public DefaultGroupContactDao(Context context) {
		super(context);
	}

	@Override
	protected String getSelection() {
		// Rows with a null account_type are kept by the first branch of the OR.
		return "deleted = 0 AND (account_type is null or (account_type <> 'com.android.huawei.sim' AND account_type <> 'com.android.huawei.secondsim'))";
	}

	@Override
	protected int getDefaultGroupId() {
		return getGroupId("所有联系人");
	}

	@Override
	protected void hasDrfaultGroupDefault(ArrayList folders, int program_id, int gid) {
		this.handleOperationsFromCategory(folders, program_id, gid);
	}

}
