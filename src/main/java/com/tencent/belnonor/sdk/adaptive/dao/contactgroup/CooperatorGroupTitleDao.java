/*
 * Localizes three stock titles for zh and rewrites Coworkers to Co-workers for en, reading the
 * default locale on every call.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

import java.util.Locale;

public class CooperatorGroupTitleDao extends SYSContactGroupDaoV2 {

	public CooperatorGroupTitleDao(Context context) {
		super(context);
	}

	@Override
	protected String normalizeTitle(String title) {
		// TODO 中文繁体zh_tw
		String language = Locale.getDefault().getLanguage();
		if (language != null) {
			if ("zh".equals(language.toLowerCase())) {
				if ("Friends".equals(title)) {
					return "好友";
				} else if ("Family".equals(title)) {
					return "家人";
				} else if ("Coworkers".equals(title)) {
					return "合作者";
				}
			} else if ("en".equals(language.toLowerCase())) {
				if ("Coworkers".equals(title)) {
					return "Co-workers";
				}
			}
		}

		return title;
	}

}
