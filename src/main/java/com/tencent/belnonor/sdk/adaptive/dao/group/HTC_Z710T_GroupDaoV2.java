/*
 * Maps five fixed group titles to Chinese names, independent of locale, and otherwise relies on
 * the base group DAO.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

public class HTC_Z710T_GroupDaoV2 extends SYSContactGroupDaoV2{

	public HTC_Z710T_GroupDaoV2(Context context) {
		super(context);
	}
	
	/**
	 * Besides the three "System Group:" titles, "Frequent Contacts" and the long Favorite_ title
	 * are also renamed, and this class does not filter them out.
	 */
	@Override
	protected final String normalizeTitle(String group) {
		String retGroup = group;
		if("System Group: Friends".equals(retGroup)){
			retGroup = "好友";
		}else if("System Group: Family".equals(retGroup)){
			retGroup = "家人";
		}else if("System Group: Coworkers".equals(retGroup)){
			retGroup = "同事";
		}else if("Frequent Contacts".equals(retGroup)){
			retGroup = "经常联系";
		}else if("Favorite_8656150684447252476_6727701920173350445".equals(retGroup)){
			retGroup = "收藏夹";
		}
		return retGroup;
	}
	
}
