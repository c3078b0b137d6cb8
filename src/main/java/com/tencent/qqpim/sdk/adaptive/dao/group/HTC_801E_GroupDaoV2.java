/*
 * Group DAO for this HTC model that inherits everything from HTC_Base_TWO_GroupDaoV2 unchanged.
 */
package com.tencent.qqpim.sdk.adaptive.dao.group;

import com.tencent.belnonor.sdk.adaptive.dao.group.HTC_Base_TWO_GroupDaoV2;
import android.content.Context;

public class HTC_801E_GroupDaoV2 extends HTC_Base_TWO_GroupDaoV2
{
	public HTC_801E_GroupDaoV2(Context cont) {
		super(cont);
	}
}
