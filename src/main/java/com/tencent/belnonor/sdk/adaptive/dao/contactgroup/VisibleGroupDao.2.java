package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

public class VisibleGroupDao extends SYSContactGroupDaoV2 {
	public VisibleGroupDao(Context ctx) {
		super(ctx);
	}

	@Override
	protected void fillAccount(ContentValues cv) {
		// Puts GROUP_VISIBLE 1 and nothing else; account columns stay out of the values.
		cv.put(ContactsContract.Groups.GROUP_VISIBLE, 1);
	}
}
