/*
 * Contact-group DAO that maps the three "System Group:" titles to display names chosen by the
 * default locale's language. Chinese and English are handled, and any other language passes the
 * title through.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

import java.util.Locale;

public class LocaleSimpleDao extends SYSContactGroupDaoV2 {
	public LocaleSimpleDao(Context ctx) {
		super(ctx);
	}

	@Override
	protected String normalizeTitle(String groupTitle) {
		String lan = Locale.getDefault().getLanguage();
		if (lan != null) {
            // Chinese returns right away; for example, "System Group: Friends" becomes "好友" rather
            // than the "朋友" used by several sibling DAOs.
            if ("zh".equals(lan.toLowerCase())) {
				if ("System Group: Friends".equals(groupTitle)) {
					groupTitle = "好友";
				} else if ("System Group: Family".equals(groupTitle)) {
					groupTitle = "家人";
				} else if ("System Group: Coworkers".equals(groupTitle)) {
					groupTitle = "同事";
				}
				return groupTitle;
			}

			// English uses the hyphenated form, so "System Group: Coworkers" gives "Co-workers",
			// while a title such as "VIP" is returned untouched.
			if ("en".equals(lan.toLowerCase())) {
				if ("System Group: Coworkers".equals(groupTitle)) {
					groupTitle = "Co-workers";
				} else if ("System Group: Family".equals(groupTitle)) {
					groupTitle = "Family";
				} else if ("System Group: Friends".equals(groupTitle)) {
					groupTitle = "Friends";
				}
			}
		}
		return groupTitle;
	}
}
