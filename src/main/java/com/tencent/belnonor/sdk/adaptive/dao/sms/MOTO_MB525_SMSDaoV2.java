/*
 * Changes how SYSSmsDaoV2 turns phone numbers into contact names. When invalid is set, each number
 * is looked up on its own and the names are joined with commas; otherwise the inherited lookup is
 * used. formatAddress then strips one trailing comma, such as the one left by that join, when its
 * flag is true.
 */
package com.tencent.belnonor.sdk.adaptive.dao.sms;

import android.content.Context;

import com.tencent.belnonor.sdk.sync.contact.SYSContactDao;
import com.tencent.belnonor.sdk.sync.sms.SYSSmsDaoV2;

import java.util.List;

/**
 * 摩托罗拉MB525手机
 *
 */
public class MOTO_MB525_SMSDaoV2 extends SYSSmsDaoV2 {

	/**
	 * Constructor
	 */
	public MOTO_MB525_SMSDaoV2(Context mContext) {
		super(mContext);
	}

	@Override
	protected String lookupContactName(SYSContactDao dao, List<String> numbers, String address, boolean invalid) {
		// Any null argument returns null before either branch runs.
		if (numbers == null || address == null || dao == null) {
			return null;
		}
		String contactName = null;
		if (!invalid) {
			contactName = super.lookupContactName(dao, numbers, address, invalid);
		} else {
			// The names of numbers A and B, say Ann and Bob, become 'Ann,Bob,'; an empty list
			// gives an empty string.
			StringBuffer contactNames = new StringBuffer();
			String tempName = null;
			for (int i = 0; i < numbers.size(); i++) {
				tempName = dao.queryNameByPhone(numbers.get(i));
				contactNames.append(tempName).append(",");
			}
			contactName = contactNames.toString();
		}

		return contactName;
	}

	@Override
	protected String formatAddress(String res, boolean r) {
		String result = res;
		// res must be non-null when r is true; only one comma is removed, so 'Ann,Bob,' becomes
		// 'Ann,Bob'.
		if (r) {
			int len = res.length();
			if (res.endsWith(",")) {
				result = res.substring(0, len - 1);
			}
		}

		return result;
	}
}
