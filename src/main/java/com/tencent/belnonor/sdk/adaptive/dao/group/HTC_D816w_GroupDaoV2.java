/*
 * Keeps the parent's title renaming and group filtering, which are final there, and replaces only
 * the account choice.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;

public class HTC_D816w_GroupDaoV2 extends HTC_Base_TWO_GroupDaoV2 {

	public HTC_D816w_GroupDaoV2(Context context) {
		super(context);
	}

	@Override
	protected final void fillAccount(ContentValues toBeInserted) {
		// accountInfo is ignored: always the fixed account, flagged visible.
		toBeInserted.put(RawContacts.ACCOUNT_NAME, "pcsc");
		toBeInserted.put(RawContacts.ACCOUNT_TYPE, "com.htc.android.pcsc");
		toBeInserted.put(Groups.GROUP_VISIBLE, 1);
	}

}
