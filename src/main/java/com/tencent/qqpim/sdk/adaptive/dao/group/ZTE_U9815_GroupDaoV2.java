/*
 * Group DAO for this ZTE model, inheriting ZTE_Base_GroupDaoV2 behaviour unchanged.
 */
package com.tencent.qqpim.sdk.adaptive.dao.group;

import android.content.Context;

public class ZTE_U9815_GroupDaoV2 extends ZTE_Base_GroupDaoV2
{
	public ZTE_U9815_GroupDaoV2(Context cont) {
		super(cont);
	}
}
