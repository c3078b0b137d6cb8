/*
 * Keeps undeleted raw contacts whose is_sim_contact column is not 1.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;

/**
 * 不备份sim卡联系人
 *
 *
 */
public class NonSimFlagContactDao extends BaseRawContactDao {
	public NonSimFlagContactDao(Context context) {
		super(context);
	}

	@Override
	protected String getSelection() {
		// A null is_sim_contact fails the inequality, so those rows are excluded as well.
		return "deleted = 0 AND is_sim_contact <>1";
	}
}
