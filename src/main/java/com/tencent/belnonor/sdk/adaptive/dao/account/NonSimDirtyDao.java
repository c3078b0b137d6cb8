/*
 * Selects undeleted raw contacts that either have no account or are both dirty and outside the SIM
 * account.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;

/**
 * 电话本非SIM卡 delete=0 删除所有SIM卡 和 dirty != 0 过滤
 */
public class NonSimDirtyDao extends BaseRawContactDao { 
	public NonSimDirtyDao(Context context) {
		super(context);
	}

	@Override
	protected String getSelection() {
		// Accountless rows pass whatever their dirty flag; only rows with an account must be
		// dirty.
		return "deleted = 0 and (account_name is null or (account_name <> 'SIM contacts' and dirty <> 0))";
	}
}
