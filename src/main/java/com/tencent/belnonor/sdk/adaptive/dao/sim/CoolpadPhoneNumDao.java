/*
 * Cuts SIM-stored numbers at the first comma and returns true from the
 * getCoolpadPhoneNumsAddConversation override.
 */
package com.tencent.belnonor.sdk.adaptive.dao.sim;

import android.content.Context;

import com.tencent.belnonor.sdk.adaptive.core.UtilsDao;

public class CoolpadPhoneNumDao extends UtilsDao{
	public CoolpadPhoneNumDao(Context context) {
		super(context);
	}

	/**
	 * 将存储在sim卡上头的号码包含','的，直接截取掉‘,’后面的字符串
	 */
	@Override
	public String formatSimCardPhoneNumber(String phoneNum) {
		if (phoneNum != null) {
			int indexOfComma = phoneNum.indexOf(",");
			// For example, "12345,678" becomes "12345" and ",9" becomes empty, while null and
			// comma-free numbers come back unchanged.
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

	@Override
	public boolean getCoolpadPhoneNumsAddConversation() {
		return true;
	}
}
