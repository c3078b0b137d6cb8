package com.tencent.qqpim.sdk.adaptive.dao.group;

import com.tencent.belnonor.sdk.adaptive.dao.group.HTC_Base_TWO_GroupDaoV2;
import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract.Groups;

public class HTC_8088_GroupDaoV2 extends HTC_Base_TWO_GroupDaoV2 {

	public HTC_8088_GroupDaoV2(Context context) {
		super(context);
	}

	@Override
	protected void putAccountValues(ContentValues groupValues) {
		if (account != null) {
			// The account columns and GROUP_VISIBLE=1 are written only when the name and the type
			// are both non-empty. Otherwise groupValues is left untouched.
			if (account.name != null && account.name.length() > 0 && account.type != null && account.type.length() > 0) {
				groupValues.put(Groups.ACCOUNT_NAME, account.name);
				groupValues.put(Groups.ACCOUNT_TYPE, account.type);
				groupValues.put(Groups.GROUP_VISIBLE, 1);
			}
		}
	}
}
