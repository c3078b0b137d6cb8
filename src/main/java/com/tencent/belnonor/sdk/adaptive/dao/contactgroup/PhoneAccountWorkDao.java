/*
 * Contact-group DAO that stamps group values with a fixed phone account and visibility 1. Whatever
 * the locale, it renames the three "System Group:" titles to fixed Chinese titles.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

public class PhoneAccountWorkDao extends SYSContactGroupDaoV2 {
	public PhoneAccountWorkDao(Context ctx) {
		super(ctx);
	}

	@Override
	protected void fillAccount(ContentValues cv) {
		// Name and type carry the same value; the visibility flag is the integer 1.
		cv.put(ContactsContract.Groups.ACCOUNT_NAME, "vnd.sec.contact.phone");
		cv.put(ContactsContract.Groups.ACCOUNT_TYPE, "vnd.sec.contact.phone");
		cv.put(ContactsContract.Groups.GROUP_VISIBLE, 1);
	}

	@Override
	protected String normalizeTitle(String groupTitle) {
		if ("System Group: Friends".equals(groupTitle)) {
			groupTitle = "朋友";
		} else if ("System Group: Family".equals(groupTitle)) {
			groupTitle = "家人";
		} else if ("System Group: Coworkers".equals(groupTitle)) {
			// Coworkers maps to "工作". Titles that match none of the three exact strings come back
			// as given.
			groupTitle = "工作";
		}
		
		return groupTitle;
	}
}
