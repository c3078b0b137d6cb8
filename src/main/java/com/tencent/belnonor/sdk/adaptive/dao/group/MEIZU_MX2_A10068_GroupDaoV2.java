/*
 * Rejects a group title only when it equals the empty string.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

public class MEIZU_MX2_A10068_GroupDaoV2 extends SYSContactGroupDaoV2 {
	
	public MEIZU_MX2_A10068_GroupDaoV2(Context context) {
        super(context);        
    }
	/**
	 * Group Title 不能插入""
	 */
	protected final boolean contactGroupTitleIsInvalid(String title) {
		// Any non-empty title, including one of whitespace, returns false.
		return title.equals("");
	}
}
