/*
 * Builds an intent that carries only the LIST_CONTACTS action, with no data, type or component,
 * for opening the system contact list.
 */
package com.tencent.belnonor.sdk.adaptive.dao.sim;

import android.content.Context;
import android.content.Intent;

import com.tencent.belnonor.sdk.adaptive.core.UtilsDao;

public class ContactsIntentDao extends UtilsDao{

	public ContactsIntentDao(Context context) {
		super(context);
	}

	@Override
	public Intent getOpenSysContactIntent() {
		Intent intent = new Intent();
		intent.setAction("com.android.contacts.action.LIST_CONTACTS");
		return intent;
	}
}
