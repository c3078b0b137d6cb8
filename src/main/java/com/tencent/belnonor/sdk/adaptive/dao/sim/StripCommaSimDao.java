/*
 * Cuts SIM-stored numbers at the first comma and keeps only the part before it. Null and
 * comma-free numbers pass through unchanged, and a leading comma yields an empty string.
 */
package com.tencent.belnonor.sdk.adaptive.dao.sim;

import android.content.Context;

import com.tencent.belnonor.sdk.adaptive.core.UtilsDao;

public class StripCommaSimDao extends UtilsDao {
	public StripCommaSimDao(Context context) {
		super(context);
	}

	/**
	 * 将存储在sim卡上头的号码包含','的，直接截取掉‘,’后面的字符串
	 */
	@Override
	public String formatSimCardPhoneNumber(String phoneNum) {
		if (phoneNum != null) {
			int indexOfComma = phoneNum.indexOf(",");
			if (indexOfComma > -1) {
				if (phoneNum == null) {
					phoneNum = "";
				} else {
					phoneNum = phoneNum.substring(0, indexOfComma);
				}
			}
		}
		return phoneNum;
	}
}
