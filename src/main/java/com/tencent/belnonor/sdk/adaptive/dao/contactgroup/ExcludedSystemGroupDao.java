/*
 * Strips the System Group: prefix from three stock titles, choosing Chinese or English labels by
 * the default language. Two titles become null in every locale.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

import java.util.Locale;

public class ExcludedSystemGroupDao extends SYSContactGroupDaoV2 {

	public ExcludedSystemGroupDao(Context context) {
		super(context);
	}

	@Override
	protected String normalizeTitle(String title) {
		// TODO 中文繁体zh_tw
		String language = Locale.getDefault().getLanguage();
		if (language != null) {
			if ("zh".equals(language.toLowerCase())) {
				if ("System Group: Friends".equals(title)) {
					return "朋友";
				}

				else if ("System Group: Family".equals(title)) {
					return "家庭";
				}

				else if ("System Group: Coworkers".equals(title)) {
					return "同事";
				}
			} else if ("en".equals(language.toLowerCase())) {
				if ("System Group: Friends".equals(title)) {
					return "Friends";
				}

				else if ("System Group: Family".equals(title)) {
					return "Family";
				}

				else if ("System Group: Coworkers".equals(title)) {
					return "Coworkers";
				}
			}
		}
		
		// These checks run after the language branches, and no branch matches these two titles, so
		// they yield null for every locale, including languages other than zh and en.
		if ("Starred in Android".equals(title)) {
			return null;
		} else if ("System Group: My Contacts".equals(title)) {
			return null;
		}
		
		return title;
	}
}
