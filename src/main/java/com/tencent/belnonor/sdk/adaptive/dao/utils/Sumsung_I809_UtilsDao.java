/*
 * Overrides getMidle so the selection operator UtilsDao uses becomes " <> ? ", a not-equal
 * comparison with a bound argument.
 */
package com.tencent.belnonor.sdk.adaptive.dao.utils;

import android.content.Context;

import com.tencent.belnonor.sdk.adaptive.core.UtilsDao;

/**
 * 三星适配 
 */
public class Sumsung_I809_UtilsDao extends UtilsDao {
	
	public Sumsung_I809_UtilsDao(Context context) {
		super(context);
	}

	/**
	 * 选择条件中使用 " <> ? " 作为比较运算符
	 */
	@Override
    protected String getMidle() {
    	return " <> ? ";
    }
    
}
