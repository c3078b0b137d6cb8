/*
 * Writes every group into a hard-coded account name and type with GROUP_VISIBLE set, and never
 * reads accountInfo.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract.Groups;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

public class SamsungVisibleGroupDao extends SYSContactGroupDaoV2 {

	public SamsungVisibleGroupDao(Context context) {
		super(context);
	}
	
	@Override
	protected void fillAccount(ContentValues values) {
		values.put(Groups.ACCOUNT_NAME, "vnd.sec.contact.phone");
		values.put(Groups.ACCOUNT_TYPE, "vnd.sec.contact.phone");
		// Visibility is written as the string 1, not an int.
		values.put(Groups.GROUP_VISIBLE, "1");
	}

}
