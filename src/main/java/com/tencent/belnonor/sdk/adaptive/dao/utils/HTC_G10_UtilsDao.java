/*
 * Overrides phone number parsing to strip every space character from the number.
 */
package com.tencent.belnonor.sdk.adaptive.dao.utils;

import android.content.Context;

import com.tencent.belnonor.sdk.adaptive.core.UtilsDao;

/**
 * HTCG10适配
 *
 */
public class HTC_G10_UtilsDao extends UtilsDao {
	
	public HTC_G10_UtilsDao(Context context) {
		super(context);
	}

	/**
	 * HTG10电话号码中某些数字中间带空格，去掉即可
	 */
	@Override
	public String paserPhoneNumber(String phoneNumber) {
		// For "138 0013" this gives "1380013"; a null number throws NullPointerException.
		return phoneNumber.replaceAll(" ","");
	}
}
