/*
 * Minimal variant of the system contact-group DAO that changes only the account written to new
 * group rows.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

public class HTC_Base_GroupDaoV2 extends SYSContactGroupDaoV2 {

	public HTC_Base_GroupDaoV2(Context context) {
		super(context);
	}

	@Override
	protected final void fillAccount(ContentValues toBeInserted) {
		// Fixed name and type; no GROUP_VISIBLE is set, unlike several sibling variants.
		toBeInserted.put(RawContacts.ACCOUNT_NAME, "pcsc");
		toBeInserted.put(RawContacts.ACCOUNT_TYPE, "com.htc.android.pcsc");
	}

}
