/*
 * Reuses the ZTE base group DAO as is, passing the context up.
 */
package com.tencent.qqpim.sdk.adaptive.dao.group;

import android.content.Context;

/**
 * 中兴StarNO1联系人组操作类
 */
public class ZTE_StarNo1_GroupDaoV2 extends ZTE_Base_GroupDaoV2 {

	public ZTE_StarNo1_GroupDaoV2(Context context) {
		super(context);
	}
}
