/*
 * Reuses the Samsung base group DAO unchanged; the constructor only passes the context up.
 */
package com.tencent.qqpim.sdk.adaptive.dao.group;

import com.tencent.belnonor.sdk.adaptive.dao.group.Samsung_Base_GroupDaoV2;
import android.content.Context;

/**
 * 三星GT_N7102联系人组操作类
 */
public class SumSung_GT_N7102_GroupDaoV2 extends Samsung_Base_GroupDaoV2 {

	public SumSung_GT_N7102_GroupDaoV2(Context context) {
		super(context);
	}
}
