/*
 * Group DAO for this device that keeps all of Acer_Base_GrouptDaoV2's behaviour unchanged.
 */
package com.tencent.qqpim.sdk.adaptive.dao.group;

import android.content.Context;

public class Acer_E400_GrouptDaoV2 extends Acer_Base_GrouptDaoV2
{
	public Acer_E400_GrouptDaoV2(Context cont) {
		super(cont);
	}
}
