/*
 * Maps stock group titles to per-language labels. Under zh four titles get Chinese labels; under
 * en, Coworkers becomes Co-workers and ICE gets an explanatory suffix.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

import java.util.Locale;

public class LocalizedGroupTitleDao extends SYSContactGroupDaoV2 {

	public LocalizedGroupTitleDao(Context context) {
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
					return "同事";
				} else if ("ICE".equals(title)) {
					// No spaces around the hyphen here, unlike IceTitleLocalizedDao and
					// SpacedIceTitleDao.
					return "ICE-紧急联系人";
				}
			} else if ("en".equals(language.toLowerCase())) {
				if ("Coworkers".equals(title)) {
					// Worked case: ICE under en yields ICE-emergency contacts, and Friends under
					// en is returned unchanged.
					return "Co-workers";
				} else if ("ICE".equals(title)) {
					return "ICE-emergency contacts";
				}
			}
		}

		return title;
	}

}
