/*
 * Keeps the parent's final title and filter hooks and fixes the account for new rows.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

public class HTC_G11_GroupDaoV2 extends HTC_Base_TWO_GroupDaoV2 {

	public HTC_G11_GroupDaoV2(Context context) {
		super(context);
	}

	@Override
	protected final void fillAccount(ContentValues toBeInserted) {
		// Ignores accountInfo and, unlike the parent, sets no GROUP_VISIBLE flag.
		toBeInserted.put(RawContacts.ACCOUNT_NAME, "pcsc");
		toBeInserted.put(RawContacts.ACCOUNT_TYPE, "com.htc.android.pcsc");
	}

}
