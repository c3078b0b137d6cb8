/*
 * Extends the usual zh and en title mapping with a Chinese label for My Contacts, so five stock
 * titles are relabelled under zh.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

import java.util.Locale;

public class MyContactsTitleDao extends SYSContactGroupDaoV2 {

	public MyContactsTitleDao(Context context) {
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
					return "ICE-紧急联系人";
				} else if ("My Contacts".equals(title)) {
					return "我的联系人";
				}
			} else if ("en".equals(language.toLowerCase())) {
				// The en mapping turns Coworkers into Co-workers and ICE into ICE-emergency
				// contacts; Friends and Family stay as they are.
				if ("Coworkers".equals(title)) {
					return "Co-workers";
				} else if ("ICE".equals(title)) {
					return "ICE-emergency contacts";
				}
			}
		}

		return title;
	}

}
