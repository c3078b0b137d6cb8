/*
 * Contact-group DAO that stamps group values with a fixed phone account and visibility 1. It
 * renames the three "System Group:" titles to Chinese titles without checking the locale.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

public class PhoneAccountFamilyDao extends SYSContactGroupDaoV2 {
	public PhoneAccountFamilyDao(Context ctx) {
		super(ctx);
	}

	@Override
	protected void fillAccount(ContentValues cv) {
		// The account name and type are set to the same value, and GROUP_VISIBLE 1 marks the group
		// visible.
		cv.put(ContactsContract.Groups.ACCOUNT_NAME, "vnd.sec.contact.phone");
		cv.put(ContactsContract.Groups.ACCOUNT_TYPE , "vnd.sec.contact.phone");
		cv.put(ContactsContract.Groups.GROUP_VISIBLE, 1);
	}

	@Override
	protected String normalizeTitle(String groupTitle) {
		if ("System Group: Friends".equals(groupTitle)) {
			groupTitle = "朋友";
		} else if ("System Group: Family".equals(groupTitle)) {
			// Family maps to "家庭" here, not "家人"; matching is exact, and any other title,
			// including null, is returned unchanged.
			groupTitle = "家庭";
		} else if ("System Group: Coworkers".equals(groupTitle)) {
			groupTitle = "同事";
		}
		return groupTitle;
	}

}
