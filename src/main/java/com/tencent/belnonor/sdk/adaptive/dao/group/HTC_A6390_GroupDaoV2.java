/*
 * Device variant whose only change is translating the three System Group: names to Chinese titles.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;
import android.content.Context;

public class HTC_A6390_GroupDaoV2 extends SYSContactGroupDaoV2 {

	public HTC_A6390_GroupDaoV2(Context context) {
		super(context);
	}

	@Override
	protected final String normalizeTitle(String cvGroupName) {
		String convertName = cvGroupName;
    	// No locale check: the Chinese titles are returned under any device language, and other
    	// names come back unchanged.
    	if("System Group: Friends".equals(cvGroupName)) {
    		convertName = "好友";
    	} else if("System Group: Family".equals(cvGroupName)) {
    		convertName = "家人";
    	} else if("System Group: Coworkers".equals(cvGroupName)) {
    		convertName = "同事";
    	}
		return convertName;
	}

}
