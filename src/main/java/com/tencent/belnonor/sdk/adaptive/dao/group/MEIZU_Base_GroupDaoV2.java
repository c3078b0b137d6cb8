/*
 * Treats a group title as invalid only when it equals the empty string.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

/**
 * 
 * 针对魅族的特殊适配
 */
public class MEIZU_Base_GroupDaoV2 extends SYSContactGroupDaoV2 {
	
	public MEIZU_Base_GroupDaoV2(Context context) {
        super(context);        
    }
	/**
	 * title为""时，不能插入
	 */
	protected final boolean contactGroupTitleIsInvalid(String title) {
		// Only "" counts as invalid; a title made of spaces returns false.
		return title.equals("");
	}
}
