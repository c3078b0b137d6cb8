/*
 * Device variant whose only change is turning the three System Group: names into Chinese titles.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

public class HTC_G14_GroupDaoV2 extends SYSContactGroupDaoV2 {

	public HTC_G14_GroupDaoV2(Context context) {
		super(context);
	}

	@Override
	protected final String normalizeTitle(String cvGroupName) {
		String convertName = cvGroupName;
		 // No locale check: System Group: Friends becomes 好友 under any language, and other names,
		 // null included, pass through.
		 if("System Group: Friends".equals(cvGroupName)) {
             convertName = "好友";
         } else if("System Group: Family".equals(cvGroupName)){
             convertName = "家人";
         } else if("System Group: Coworkers".equals(cvGroupName)) {
             convertName = "同事";
         } 
		return convertName;
	}

}
