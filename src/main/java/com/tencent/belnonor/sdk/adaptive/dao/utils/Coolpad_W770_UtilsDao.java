/*
 * Overrides phone number formatting from UtilsDao so that a SIM card number is cut at its first
 * comma.
 */
package com.tencent.belnonor.sdk.adaptive.dao.utils;

import android.content.Context;

import com.tencent.belnonor.sdk.adaptive.core.UtilsDao;

/**
 * 酷派W770适配
 */
public class Coolpad_W770_UtilsDao extends UtilsDao {
	
	public Coolpad_W770_UtilsDao(Context context) {
		super(context);
	}

	@Override
	public String formatSimCardPhoneNumber(String number) {
        if (number != null) {
            int index = number.indexOf(",");
            //对该电话卡电话号码进行截取到“,”之前的内容
            if (index >= 0) {
                // For "123,45" the index is 3, so "123" is kept; a null number or one without a
                // comma is returned unchanged.
                number = number == null ? "" : number.substring(0, index);
            }
        }
        return number;
    }

}
