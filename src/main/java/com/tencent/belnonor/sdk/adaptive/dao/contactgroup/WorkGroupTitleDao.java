/*
 * Maps the three System Group: titles per language: zh gets Chinese labels, and en gets bare
 * English names with Co-workers hyphenated. Other languages and titles return the input unchanged.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

import java.util.Locale;

public class WorkGroupTitleDao extends SYSContactGroupDaoV2 {

	public WorkGroupTitleDao(Context context) {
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
					return "家人";
				}

				else if ("System Group: Coworkers".equals(title)) {
					// The coworker label here differs from the one the sibling mappers use for the
					// same prefixed title.
					return "工作";
				}
			} else if ("en".equals(language.toLowerCase())) {
				// The en checks run in a different order from the zh ones; the order has no effect
				// because each title matches at most one branch.
				if ("System Group: Coworkers".equals(title)) {
					return "Co-workers";
				} else if ("System Group: Family".equals(title)) {
					return "Family";
				} else if ("System Group: Friends".equals(title)) {
					return "Friends";
				}
			}
		}

		return title;
	}

}
