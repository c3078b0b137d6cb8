/*
 * Replaces the account fill of the HTC base group DAO so new group values carry the stored account
 * and are marked visible.
 */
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
	protected void fillAccount(ContentValues groupValues) {
		if (accountInfo != null) {
			// Key and value must both be non-null and non-empty; otherwise groupValues is left
			// unchanged and no visibility flag is set.
			if (accountInfo.key != null && accountInfo.key.length() > 0 && accountInfo.value != null && accountInfo.value.length() > 0) {
				groupValues.put(Groups.ACCOUNT_NAME, accountInfo.key);
				groupValues.put(Groups.ACCOUNT_TYPE, accountInfo.value);
				groupValues.put(Groups.GROUP_VISIBLE, 1);
			}
		}
	}
}
