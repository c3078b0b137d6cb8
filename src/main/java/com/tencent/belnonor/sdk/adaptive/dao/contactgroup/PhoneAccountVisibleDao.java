/*
 * Contact-group DAO whose only override stamps each group's values with a fixed phone account name
 * and type and GROUP_VISIBLE 1.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

public class PhoneAccountVisibleDao extends SYSContactGroupDaoV2 {
	public PhoneAccountVisibleDao(Context ctx) {
		super(ctx);
	}

	@Override
	protected void fillAccount(ContentValues cv) {
		cv.put(ContactsContract.Groups.ACCOUNT_NAME, "vnd.sec.contact.phone");
		cv.put(ContactsContract.Groups.ACCOUNT_TYPE, "vnd.sec.contact.phone");
		cv.put(ContactsContract.Groups.GROUP_VISIBLE, 1);
	}

}
