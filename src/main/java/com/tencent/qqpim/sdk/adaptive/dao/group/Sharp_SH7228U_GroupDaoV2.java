/*
 * Group DAO for this Sharp model, inheriting everything from Sharp_Base_GroupDaoV2 unchanged.
 */
package com.tencent.qqpim.sdk.adaptive.dao.group;

import com.tencent.belnonor.sdk.adaptive.dao.group.Sharp_Base_GroupDaoV2;
import android.content.Context;

public class Sharp_SH7228U_GroupDaoV2 extends Sharp_Base_GroupDaoV2
{
	public Sharp_SH7228U_GroupDaoV2(Context cont) {
		super(cont);
	}
}
