/*
 * Writes a fixed phone account name and type into the group values this DAO fills, leaving all
 * other behaviour to the base class.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.ContentValues;
import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

public class HW_C8650jia_GroupDaoV2 extends SYSContactGroupDaoV2{

	public HW_C8650jia_GroupDaoV2(Context context) {
		super(context);
	}
	@Override
	protected final void fillAccount(ContentValues v) {
		v.put("account_name", "Phone");
		v.put("account_type", "com.android.huawei.phone");
	}
}
