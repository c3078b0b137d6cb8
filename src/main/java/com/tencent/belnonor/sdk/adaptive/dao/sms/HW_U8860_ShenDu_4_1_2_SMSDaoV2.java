/*
 * Narrows the parent class's SMS selection to exclude message types 3 to 6 and two senders.
 */
package com.tencent.belnonor.sdk.adaptive.dao.sms;

import android.content.Context;

import com.tencent.belnonor.dao.sms.SYSSmsDaoV2;

public class HW_U8860_ShenDu_4_1_2_SMSDaoV2 extends SYSSmsDaoV2 {

	public HW_U8860_ShenDu_4_1_2_SMSDaoV2(Context context) {
		super(context);
	}
	
	@Override
	protected final String getQuerySelection() {
		// The second fragment starts with a space so the joined SQL stays valid.
		return "type not in (6,5,4,3) AND address<>'krobot_001'" +
				" AND address<>'WAPPush'";
	}

}
