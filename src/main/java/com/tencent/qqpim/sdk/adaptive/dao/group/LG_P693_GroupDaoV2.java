/*
 * Group DAO for this LG model, inheriting LG_Base_GroupDaoV2 behaviour unchanged.
 */
package com.tencent.qqpim.sdk.adaptive.dao.group;

import android.content.Context;

public class LG_P693_GroupDaoV2 extends LG_Base_GroupDaoV2
{
	public LG_P693_GroupDaoV2(Context cont) {
		super(cont);
	}
}
