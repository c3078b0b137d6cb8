/*
 * Overrides two hooks. Groups being written get GROUP_VISIBLE=1 with no account columns. Titles
 * with the System Group: prefix are mapped to Chinese labels under zh or bare English names under
 * en, and all other input is returned unchanged.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract.Groups;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

import java.util.Locale;

public class SystemGroupTitleLocalizedDao extends SYSContactGroupDaoV2 {

	public SystemGroupTitleLocalizedDao(Context context) {
		super(context);
	}

	@Override
	protected void fillAccount(ContentValues values) {
		// Only visibility is set; account name and type are not put into the values.
		values.put(Groups.GROUP_VISIBLE, 1);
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
					return "同事";
				}
			} else if ( "en".equals(language.toLowerCase())) {
				if ("System Group: Friends".equals(title)) {
					return "Friends";
				}

				else if ( "System Group: Family".equals(title)) {
					return "Family";
				}

				else if ( "System Group: Coworkers".equals(title)) {
					// Under en this gives Co-workers with a hyphen, so System Group: Coworkers
					// maps differently here than in SystemGroupTitleDao.
					return "Co-workers";
				}
			}
		}
		return title;
	}

}
