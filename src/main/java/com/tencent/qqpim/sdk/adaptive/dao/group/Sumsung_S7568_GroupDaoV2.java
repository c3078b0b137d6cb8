/*
 * Group DAO for this Samsung model that adds nothing to Samsung_Base_GroupDaoV2; its constructor
 * only forwards the context.
 */
package com.tencent.qqpim.sdk.adaptive.dao.group;

import com.tencent.belnonor.sdk.adaptive.dao.group.Samsung_Base_GroupDaoV2;
import android.content.Context;

public class Sumsung_S7568_GroupDaoV2 extends Samsung_Base_GroupDaoV2
{
	public Sumsung_S7568_GroupDaoV2(Context cont) {
		super(cont);
	}
}
