/*
 * Overrides the projection so SIM contact reads request only the name and number columns.
 */
package com.tencent.belnonor.sdk.adaptive.dao.utils;

import android.content.Context;

import com.tencent.belnonor.sdk.adaptive.core.UtilsDao;

/**
 * 华硕A10适配
 */
public class HUASUO_A10_UtilsDao extends UtilsDao {
	
	public HUASUO_A10_UtilsDao(Context context) {
		super(context);
	}
	
	/**
	 * 重写投影，只读取姓名和号码
	 */
	@Override
	public String[] getProjection(){
		// A new array is built on each call.
		return new String[] { "name",
                "number" };
	}
}
