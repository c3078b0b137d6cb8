/*
 * Strips the System Group: prefix from three stock titles, giving Chinese labels under zh and bare
 * English names under en. Any other title or language returns the input unchanged.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;
import android.content.Context;

import java.util.Locale;

public class SystemGroupTitleDao extends SYSContactGroupDaoV2 {

	public SystemGroupTitleDao(Context context) {
		super(context);
	}

	@Override
	protected String normalizeTitle(String title) {
		String language = Locale.getDefault().getLanguage();
		if (language != null) {
			if ("zh".equals(language.toLowerCase())) {
				// Only prefixed titles match, so a bare Friends is returned as is.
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
				// Under en, System Group: Coworkers maps to Coworkers with no hyphen, unlike
				// SystemGroupTitleLocalizedDao, which gives Co-workers.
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
		return title;
	}
}
