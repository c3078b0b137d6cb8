/*
 * Call log DAO whose only change to SYSCallLogDaoV2 is that hasRawContactIDButItsNull always
 * returns false.
 */
package com.tencent.belnonor.sdk.adaptive.dao.calllog;

import android.content.Context;

import com.tencent.belnonor.dao.calllog.SYSCallLogDaoV2;

public class CallLogRawContactIdDao extends SYSCallLogDaoV2 {

	public CallLogRawContactIdDao(Context ctx) {
		super(ctx);
	}

	@Override
	protected boolean hasRawContactIDButItsNull() {
		return false;
	}

}
