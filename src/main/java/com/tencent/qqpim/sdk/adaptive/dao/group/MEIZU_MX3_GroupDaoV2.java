/*
 * Declares the group-title validity check for this device: only an exactly empty title counts as
 * invalid.
 */
package com.tencent.qqpim.sdk.adaptive.dao.group;

import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

public class MEIZU_MX3_GroupDaoV2 extends SYSContactGroupDaoV2 {

	public MEIZU_MX3_GroupDaoV2(Context context) {
		super(context);
	}

	protected boolean contactGroupTitleIsInvalid(String originalTitle) {
		return originalTitle.equals("");
	}
}
