/*
 * Call log access for this device that reuses the MIUI base class and only overrides
 * hasRawContactIDButItsNull so it always returns false.
 */
package com.tencent.qqpim.sdk.adaptive.dao.calllog;

import com.tencent.belnonor.sdk.adaptive.dao.calllog.MIUI_Base_Type_CallLogDaoV2;
import android.content.Context;

/**
 * 继承MIUI_Base_Type_CallLogDaoV2基类，并通过改写方法，使得其返回“不支持”
 */
public class Coolpad_8297_MIUIV5_CallLogDaoV2 extends MIUI_Base_Type_CallLogDaoV2
{
	public Coolpad_8297_MIUIV5_CallLogDaoV2(Context context)
	{
		super(context);
	}
	
	@Override
	protected final boolean hasRawContactIDButItsNull()
	{
		return false;
	}
}
