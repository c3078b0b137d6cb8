/*
 * Device variant whose only override maps two special group names to a null title.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

public class HTC_G12_ICS_GroupDaoV2 extends SYSContactGroupDaoV2 {

	public HTC_G12_ICS_GroupDaoV2(Context context) {
		super(context);
	}

	@Override
	protected final String normalizeTitle(String currCvGroupName) {
		String convertGroupName = currCvGroupName;
		// Starred in Android and My Contacts become null; every other name, null included, is
		// returned unchanged.
		if ("Starred in Android".equals(currCvGroupName)) {
			convertGroupName = null;
		} else if ("My Contacts".equals(currCvGroupName)) {
			convertGroupName = null;
		}
		return convertGroupName;
	}

}
