/*
 * Maps four stock titles, including ICE, to Chinese labels whatever the device locale.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

public class DefaultGroupTitleDao extends SYSContactGroupDaoV2 {

	
	public DefaultGroupTitleDao(Context context) {
		super(context);
	}

	@Override
	protected String normalizeTitle(String title) {
		// A null title fails every equals test and is returned as null.
		if ( "Friends".equals(title)) {
			return "好友";
		} else if ("Family".equals(title)) {
			return "家人";
		} else if ( "Coworkers".equals(title)) {
			return "同事";
		} else if ( "ICE".equals(title)) {
			return "ICE-紧急联系人";
		} 
		return title;
	}

}
