/*
 * Contact-group DAO that marks written groups visible without setting any account columns. It
 * localizes plain, unprefixed group titles, including ICE and "My Contacts", for Chinese and
 * English.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

import java.util.Locale;

public class VisibleLocaleDao extends SYSContactGroupDaoV2 {
	public VisibleLocaleDao(Context ctx) {
		super(ctx);
	}

	@Override
	protected void fillAccount(ContentValues cv) {
		// Only the visibility flag is added, so the values carry no account name or type from this
		// class.
		cv.put(ContactsContract.Groups.GROUP_VISIBLE, 1);
	}

	@Override
	protected String normalizeTitle(String groupTitle) {
		String lan = Locale.getDefault().getLanguage();
		if (lan != null) {
			// Chinese covers five titles and returns immediately; for example, "My Contacts"
			// becomes "我的联系人" and "Friends" becomes "好友".
			if ("zh".equals(lan.toLowerCase())) {
				if ("Friends".equals(groupTitle)) {
					groupTitle = "好友";
				} else if ("Family".equals(groupTitle)) {
					groupTitle = "家人";
				} else if ("Coworkers".equals(groupTitle)) {
					groupTitle = "同事";
				} else if ("ICE".equals(groupTitle)) {
					groupTitle = "ICE - 紧急联系人";
				} else if ("My Contacts".equals(groupTitle)) {
					groupTitle = "我的联系人";
				}
				return groupTitle;
			}

			// English rewrites just two titles: "Coworkers" to "Co-workers" and "ICE" to "ICE -
			// emergency contacts". Everything else passes through.
			if ("en".equals(lan.toLowerCase())) {
				if ("Coworkers".equals(groupTitle)) {
					groupTitle = "Co-workers";
				} else if ("ICE".equals(groupTitle)) {
					groupTitle = "ICE - emergency contacts";
				}
			}
		}
		return groupTitle;
	}
}
