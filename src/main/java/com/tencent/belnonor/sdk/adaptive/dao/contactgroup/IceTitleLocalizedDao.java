/*
 * Localizes Friends, Family, Coworkers and ICE for zh. For en it rewrites Coworkers and expands
 * ICE, choosing by the default locale on each call.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

import java.util.Locale;

public class IceTitleLocalizedDao extends SYSContactGroupDaoV2 {

	public IceTitleLocalizedDao(Context context) {
		super(context);
	}

	@Override
	protected String normalizeTitle(String title) {
		String language = Locale.getDefault().getLanguage();
		if (language != null) {
			if ("zh".equals(language.toLowerCase())) {
				if ("Friends".equals(title)) {
					return "好友";
				} else if ("Family".equals(title)) {
					return "家人";
				} else if ("Coworkers".equals(title)) {
					return "同事";
				} else if ("ICE".equals(title)) {
					// The ICE labels have spaces around the hyphen; LocalizedGroupTitleDao writes
					// them without spaces, so the two classes give different strings for the same
					// input.
					return "ICE - 紧急联系人";
				}
			} else if ("en".equals(language.toLowerCase())) {
				if ("Coworkers".equals(title)) {
					return "Co-workers";
				} else if ("ICE".equals(title)) {
					return "ICE - emergency contacts";
				}
			}
		}

		return title;
	}

}
