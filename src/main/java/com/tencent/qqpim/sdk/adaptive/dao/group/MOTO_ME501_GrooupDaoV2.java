/*
 * Group DAO for this model, inheriting MOTO_ME_Base_GroupDaoV2 behaviour unchanged.
 */
package com.tencent.qqpim.sdk.adaptive.dao.group;

import android.content.Context;

public class MOTO_ME501_GrooupDaoV2 extends MOTO_ME_Base_GroupDaoV2
{
	public MOTO_ME501_GrooupDaoV2(Context cont) {
		super(cont);
	}
}
