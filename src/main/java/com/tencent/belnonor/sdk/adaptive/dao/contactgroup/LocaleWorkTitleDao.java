/*
 * Contact-group DAO that always renames the three "System Group:" titles to fixed Chinese titles,
 * whatever the locale. Coworkers maps to "工作".
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

public class LocaleWorkTitleDao extends SYSContactGroupDaoV2 {
	public LocaleWorkTitleDao(Context ctx) {
		super(ctx);
	}

	@Override
	protected String normalizeTitle(String groupTitle) {
		if ("System Group: Friends".equals(groupTitle)) {
			groupTitle = "朋友";
		} else if ("System Group: Family".equals(groupTitle)) {
			groupTitle = "家人";
		} else if ("System Group: Coworkers".equals(groupTitle)) {
			groupTitle = "工作";
		}
		
		return groupTitle;
	}
}
