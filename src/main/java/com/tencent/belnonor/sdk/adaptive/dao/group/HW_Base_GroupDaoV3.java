/*
 * Inherits the SIM-filtering queries of HW_Base_FilterSIMGroup_GroupDaoV2 and adds one title
 * filter when groups are collected.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.Context;

import com.tencent.belnonor.dao.object.ContactGroup;
import com.tencent.belnonor.dao.object.VCardMeta;

import java.util.List;
import java.util.Map;

public class HW_Base_GroupDaoV3 extends HW_Base_FilterSIMGroup_GroupDaoV2{

	public HW_Base_GroupDaoV3(Context context) {
		super(context);
	}
	
	
	// The built-in "all contacts" group is left out
	@Override
	protected final void addEntity(List groups, Map groupMap, ContactGroup group, VCardMeta record, String groupTitle) {
		// The match is exact, so an English "All Contacts" title would still be collected.
		if (groupTitle != null && !groupTitle.equals("所有联系人")) {
			group.setName(groupTitle);
			groups.add(group);
			groupMap.put(record.getType(), group);
		}
	}
}
