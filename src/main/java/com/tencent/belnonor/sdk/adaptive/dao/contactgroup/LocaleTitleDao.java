/*
 * Contact-group DAO for group titles without the "System Group:" prefix. It localizes plain
 * Friends, Family and Coworkers titles by the default locale's language.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

import java.util.Locale;

public class LocaleTitleDao extends SYSContactGroupDaoV2 {
	public LocaleTitleDao(Context ctx) {
		super(ctx);
	}

	@Override
	protected String normalizeTitle(String groupTitle) {
		String lan = Locale.getDefault().getLanguage();
		if (lan != null) {
			// Chinese covers all three titles; for example, "Coworkers" becomes "合作者".
			if ("zh".equals(lan.toLowerCase())) {
				if ("Friends".equals(groupTitle)) {
					groupTitle = "好友";
				} else if ("Family".equals(groupTitle)) {
					groupTitle = "家人";
				} else if ("Coworkers".equals(groupTitle)) {
					groupTitle = "合作者";
				}
				return groupTitle;
			}

			// English changes a single title, so "Coworkers" becomes "Co-workers" and "Friends"
			// and "Family" pass through.
			if ("en".equals(lan.toLowerCase())) {
				if ("Coworkers".equals(groupTitle)) {
					groupTitle = "Co-workers";
				}
			}
		}
		return groupTitle;
	}
}
