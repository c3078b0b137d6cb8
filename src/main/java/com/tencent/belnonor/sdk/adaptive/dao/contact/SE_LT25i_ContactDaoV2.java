package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.Context;

/**
 * 
 * This ContactDao for
 * Sony Ericsson LT25i
 */
public class SE_LT25i_ContactDaoV2 extends SE_base_ContactDaoV2
{
	/**
	 * Adds nothing to SE_base_ContactDaoV2, so this model uses its behaviour unchanged.
	 */
	public SE_LT25i_ContactDaoV2(Context context)
	{
		super(context);
	}
}
