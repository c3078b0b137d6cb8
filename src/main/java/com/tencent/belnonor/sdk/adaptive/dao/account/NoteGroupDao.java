/*
 * Inherits all of MotoBlurGroupDao but resets groupDao when refreshing groups and uses 简明地址簿 as
 * the default group.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;

/**
 * 摩托罗拉Motoblur Group
 */
public class NoteGroupDao extends MotoBlurGroupDao {

	public NoteGroupDao(Context context) {
		super(context);
	}

	@Override
	protected void refreshGroupMap() {
		groupDao.reset();
	}

	@Override
	protected int getDefaultGroupId() {
		return getGroupId("简明地址簿");
	}
}
