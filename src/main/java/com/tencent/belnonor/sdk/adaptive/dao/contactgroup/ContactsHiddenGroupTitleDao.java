/*
 * Normalizes group titles by locale. Under zh, Contacts becomes null and Friends and Family get
 * Chinese labels; under en, only Contacts becomes null.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

import java.util.Locale;

public class ContactsHiddenGroupTitleDao extends SYSContactGroupDaoV2 {

	public ContactsHiddenGroupTitleDao(Context context) {
		super(context);
	}

	@Override
	protected String normalizeTitle(String title) {
		// TODO 中文繁体zh_tw
		String language = Locale.getDefault().getLanguage();
		if (language != null) {
			if ("zh".equals(language.toLowerCase())) {
				// A null result comes only from the exact title Contacts under zh or en, so
				// callers of this hook must accept null.
				if ("Contacts".equals(title)) {
					return null;
				} else if ("Friends".equals(title)) {
					return "朋友";
				} else if ("Family".equals(title)) {
					return "家庭";
				}
			} else if ("en".equals(language.toLowerCase())) {
				if ("Contacts".equals(title)) {
					return null;
				}
			}
		}

		return title;
	}

}
