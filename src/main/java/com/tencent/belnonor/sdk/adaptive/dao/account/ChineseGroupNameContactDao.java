/*
 * Maps three Chinese default group names onto system group names for the parent SYSContactDaoV2.
 * Every other name passes through unchanged.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactDaoV2;

/**
 * 将中文默认组名转换为系统组名
 *
 *
 */
public class ChineseGroupNameContactDao extends SYSContactDaoV2 {

	public ChineseGroupNameContactDao(Context context) {
		super(context);
	}
	
	@Override
	protected String getDraultGroupNames(String sync4) {
		// For example, "好友" becomes "System Group: Friends". A null or unlisted name is returned
		// exactly as given, because equals on a literal is false for null.
		String groupName = sync4;
		if ("好友".equals(sync4)) {
			groupName = "System Group: Friends";
		} else if ("家人".equals(sync4)) {
			groupName = "System Group: Family";
		} else if ("同事".equals(sync4)) {
			groupName = "System Group: Coworkers";
		}
		return groupName;
	}


}
