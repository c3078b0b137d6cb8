/*
 * Chooses the account written into group values from the accountInfo pair held by the base class,
 * falling back to a fixed local phone account.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.ContentValues;
import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

public class HW_C8813Q_LeWa145_GroupDaoV2 extends SYSContactGroupDaoV2{
	
	public HW_C8813Q_LeWa145_GroupDaoV2(Context context) {
		super(context);
	}
	
	// Uses the known account if complete, else the local phone account
	@Override
	protected final void fillAccount(ContentValues v) {
		// A set value with an empty key still falls back; group_visible is the integer 1 in both
		// branches.
		if(accountInfo != null && accountInfo.key != null && accountInfo.key.length() > 0 && accountInfo.value != null && accountInfo.value.length() > 0){
			v.put("account_name", accountInfo.key);
			v.put("account_type", accountInfo.value);
			v.put("group_visible", 1);
		}else{
			v.put("account_name", "Phone");
			v.put("account_type", "Local Phone Account");
			v.put("group_visible", 1);
		}
	}

}
