/*
 * Contact-group DAO whose only override stamps group values with a fixed account name and its
 * matching account type.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

public class ZteSpecialAccountDao extends SYSContactGroupDaoV2 {
	public ZteSpecialAccountDao(Context ctx) {
		super(ctx);
	}

	@Override
	protected void fillAccount(ContentValues cv) {
		cv.put(ContactsContract.Groups.ACCOUNT_NAME, "local@ztespecial_local.com");
		cv.put(ContactsContract.Groups.ACCOUNT_TYPE, "ztespecial_local.com");
	}

}
