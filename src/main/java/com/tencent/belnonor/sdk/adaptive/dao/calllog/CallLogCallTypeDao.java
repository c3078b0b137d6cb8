/*
 * Call log DAO whose only change to SYSCallLogDaoV2 is that isHasCalltype returns its argument
 * unchanged.
 */
package com.tencent.belnonor.sdk.adaptive.dao.calllog;

import android.content.Context;

import com.tencent.belnonor.dao.calllog.SYSCallLogDaoV2;

public class CallLogCallTypeDao extends SYSCallLogDaoV2 {

	public CallLogCallTypeDao(Context context) {
		super(context);
	}

	@Override
	protected boolean isHasCalltype(boolean isHasCalltype) {
		return isHasCalltype;
	}

}
