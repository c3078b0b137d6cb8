/*
 * Call log access for this device built on the Samsung base class; hasRawContactIDButItsNull
 * always returns false.
 */
package com.tencent.qqpim.sdk.adaptive.dao.calllog;

import com.tencent.belnonor.sdk.adaptive.dao.calllog.Samsung_Base_CallLogDaoV2;
import android.content.Context;

public class Samsung_i9300_CallLogDaoV2 extends Samsung_Base_CallLogDaoV2
{

	public Samsung_i9300_CallLogDaoV2(Context context)
	{
		super(context);
	}
	
	@Override
	protected final boolean hasRawContactIDButItsNull()
	{
		// 该机型不支持
		return false;
	}
}
