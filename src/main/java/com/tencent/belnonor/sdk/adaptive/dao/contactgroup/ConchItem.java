/*
 * Contact-group DAO that renames the three "System Group:" titles to fixed Chinese titles,
 * whatever the device locale is.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

public class ConchItem extends SYSContactGroupDaoV2 {
	public ConchItem(Context ctx) {
		super(ctx);
	}

	@Override
	protected String normalizeTitle(String groupTitle) {
		// Matching is exact and case-sensitive, so "system group: friends", any other title and
		// null all come back unchanged.
		if ("System Group: Friends".equals(groupTitle)) {
			groupTitle = "朋友";
		} else if ("System Group: Family".equals(groupTitle)) {
			groupTitle = "家人";
		} else if ("System Group: Coworkers".equals(groupTitle)) {
			groupTitle = "同事";
		}
		return groupTitle;
	}
}
