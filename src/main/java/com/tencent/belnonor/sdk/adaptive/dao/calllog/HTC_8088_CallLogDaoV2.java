/*
 * Passes the context to its base call log DAO and adds nothing else.
 */
package com.tencent.belnonor.sdk.adaptive.dao.calllog;

import android.content.Context;

public class HTC_8088_CallLogDaoV2 extends HTC_Base_CallLogDaoV2 {
	
	public HTC_8088_CallLogDaoV2(Context context2) {
		super(context2);
	}
}
