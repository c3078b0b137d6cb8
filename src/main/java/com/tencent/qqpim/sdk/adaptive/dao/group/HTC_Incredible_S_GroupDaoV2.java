/*
 * Group DAO that renames prefixed system group titles to Chinese labels. It turns Frequent
 * Contacts into null and writes a fixed pcsc account without a visibility column.
 */
package com.tencent.qqpim.sdk.adaptive.dao.group;

import android.content.ContentValues;
import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

public class HTC_Incredible_S_GroupDaoV2 extends SYSContactGroupDaoV2
{

	public HTC_Incredible_S_GroupDaoV2(Context cont) {
		super(cont);
	}

	@Override
	protected String normalizeTitle(String groupName) {
		if ("System Group: Friends".equals(groupName)) {
			return "好友";
		} else if ("System Group: Family".equals(groupName)) {
			return "家人";
		} else if ("System Group: Coworkers".equals(groupName)) {
			return "同事";
		} else if ("Favorite_8656150684447252476_6727701920173350445".equals(groupName)) {
			return "收藏夹";
		} else if ("Frequent Contacts".equals(groupName)) {
			return null;
		}
		return groupName;
	}

	@Override
	protected void fillAccount(ContentValues values) {
		// These are the same account values as the G7 variant, but group_visible is not set here.
		values.put("account_name", "pcsc");
		values.put("account_type", "com.htc.android.pcsc");
	}
}
