/*
 * Contact-group DAO that sets group values to visible, with no account columns. It maps the three
 * "System Group:" titles to Chinese or English names by the default locale's language.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

import java.util.Locale;

public class VisibleLocaleOrderDao extends SYSContactGroupDaoV2 {
	public VisibleLocaleOrderDao(Context ctx) {
		super(ctx);
	}

	@Override
	protected void fillAccount(ContentValues cv) {
		// Only GROUP_VISIBLE is set, as the integer 1; account name and type are not touched here.
		cv.put(ContactsContract.Groups.GROUP_VISIBLE, 1);
	}

	@Override
	protected String normalizeTitle(String groupTitle) {
		String lan = Locale.getDefault().getLanguage();
		if (lan != null) {
			// Under Chinese, "System Group: Family" gives "家人". The method returns here, so the
			// English branch runs only for other languages.
			if ("zh".equals(lan.toLowerCase())) {
				if ("System Group: Family".equals(groupTitle)) {
					groupTitle = "家人";
				} else if ("System Group: Friends".equals(groupTitle)) {
					groupTitle = "朋友";
				} else if ("System Group: Coworkers".equals(groupTitle)) {
					groupTitle = "同事";
				}
				return groupTitle;
			}

			// English drops the prefix, so "System Group: Coworkers" gives "Coworkers". A language
			// other than Chinese or English leaves every title as stored.
			if ("en".equals(lan.toLowerCase())) {
				if ("System Group: Family".equals(groupTitle)) {
					groupTitle = "Family";
				} else if ("System Group: Friends".equals(groupTitle)) {
					groupTitle = "Friends";
				} else if ("System Group: Coworkers".equals(groupTitle)) {
					groupTitle = "Coworkers";
				}
			}
		}
		return groupTitle;
	}
}
