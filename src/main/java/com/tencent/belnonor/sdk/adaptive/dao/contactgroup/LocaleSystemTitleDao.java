/*
 * Contact-group DAO that localizes the three "System Group:" titles by the default locale's
 * language, Chinese or English. Unmatched titles and other languages keep the raw title.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

import java.util.Locale;

public class LocaleSystemTitleDao extends SYSContactGroupDaoV2 {
	public LocaleSystemTitleDao(Context ctx) {
		super(ctx);
	}

	@Override
	protected String normalizeTitle(String groupTitle) {
		String lan = Locale.getDefault().getLanguage();
		if (lan != null) {
            // Under Chinese the Coworkers group becomes "合作者", and the method returns here without
            // reaching the English check.
            if ("zh".equals(lan.toLowerCase())) {
				if ("System Group: Friends".equals(groupTitle)) {
					groupTitle = "朋友";
				} else if ("System Group: Family".equals(groupTitle)) {
					groupTitle = "家人";
				} else if ("System Group: Coworkers".equals(groupTitle)) {
					groupTitle = "合作者";
				}
				return groupTitle;
			}

			// English just drops the prefix; for example, "System Group: Family" gives "Family"
			// and "Coworkers" stays unhyphenated.
			if ("en".equals(lan.toLowerCase())) {
				if ("System Group: Friends".equals(groupTitle)) {
					groupTitle = "Friends";
				} else if ("System Group: Family".equals(groupTitle)) {
					groupTitle = "Family";
				} else if ("System Group: Coworkers".equals(groupTitle)) {
					groupTitle = "Coworkers";
				}
			}
		}
		return groupTitle;
	}
}
