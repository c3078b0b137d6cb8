/*
 * Maps the stock titles Friends, Family and Colleagues to Chinese labels, but only when the
 * default locale's language is zh; other locales and titles pass through unchanged.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

import java.util.Locale;

public class ColleaguesTitleDao extends SYSContactGroupDaoV2 {

	public ColleaguesTitleDao(Context context) {
		super(context);
	}

	@Override
	protected String normalizeTitle(String title) {
		// TODO 中文繁体zh_tw
		String language = Locale.getDefault().getLanguage();
		if (language != null) {
			if ("zh".equals(language.toLowerCase())) {
				// The input key here is Colleagues, not Coworkers as in the sibling title mappers,
				// so a Coworkers title is returned as is.
				if ("Friends".equals(title)) {
					return "好友";
				} else if ("Family".equals(title)) {
					return "家人";
				} else if ("Colleagues".equals(title)) {
					return "同事";
				}
			}
		}

		return title;
	}

}
