/*
 * Limits the parent's name-by-phone lookup to contacts whose name is null.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactDaoV2;

/**
 * 姓名为空时才通过号码查找姓名
 *
 *
 */
public class NullNameContactDao extends SYSContactDaoV2 {
	
	public NullNameContactDao(Context context) {
		super(context);
	}

	@Override
	protected boolean lookNameByPhoneDefault(String name) {
		// Any non-null name, even an empty one, returns false and skips the lookup.
		return null == name;
	}


}
