/*
 * Has the same mapping shape as IceTitleLocalizedDao: zh relabels Friends, Family, Coworkers and
 * ICE, and en rewrites Coworkers and ICE. The default language is read on each call.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

import java.util.Locale;

public class SpacedIceTitleDao extends SYSContactGroupDaoV2 {

	public SpacedIceTitleDao(Context context) {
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
					// The ICE labels keep spaces around the hyphen; for example, ICE under en
					// gives ICE - emergency contacts.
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
