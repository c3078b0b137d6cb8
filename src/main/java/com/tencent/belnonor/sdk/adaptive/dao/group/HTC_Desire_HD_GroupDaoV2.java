/*
 * Inherits Favorite-aware title renaming and filtering from its parent and supplies only the
 * account for new rows.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

public class HTC_Desire_HD_GroupDaoV2 extends HTC_Favorite_GroupDaoV2 {

	public HTC_Desire_HD_GroupDaoV2(Context context) {
		super(context);
	}

	@Override
	protected final void fillAccount(ContentValues toBeInserted) {
		// Fixed account name and type only; no visibility flag is written.
		toBeInserted.put(RawContacts.ACCOUNT_NAME, "pcsc");
		toBeInserted.put(RawContacts.ACCOUNT_TYPE, "com.htc.android.pcsc");
	}

}
