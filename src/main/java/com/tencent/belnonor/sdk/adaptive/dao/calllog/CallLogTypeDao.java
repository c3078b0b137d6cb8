/*
 * Call log DAO that returns false from hasRawContactIDButItsNull and maps call types to labels.
 * INCOMING_TYPE maps to INCOMING, OUTGOING_TYPE to OUTGOING, and both MISSED_TYPE and the value 5
 * map to MISS.
 */
package com.tencent.belnonor.sdk.adaptive.dao.calllog;

import android.content.Context;
import android.provider.CallLog;

import com.tencent.belnonor.dao.calllog.SYSCallLogDaoV2;
import com.tencent.belnonor.dao.object.CallLogEntity;
import com.tencent.belnonor.dao.object.VCardLine;

public class CallLogTypeDao extends SYSCallLogDaoV2 {

	public CallLogTypeDao(Context context) {
		super(context);
	}

	private static final int MISS_TYPE = 5;

	@Override
	protected boolean hasRawContactIDButItsNull() {
		return false;
	}

	@Override
	protected void getCallLogType(int type, VCardLine value, CallLogEntity de) {
		String typeStr = "";
		if (value == null || de == null)
			return;
		switch (type) {
		case MISS_TYPE: {
			typeStr = "MISS";
			break;
		}
		case CallLog.Calls.INCOMING_TYPE: {
			typeStr = "INCOMING";
			break;
		}
		case CallLog.Calls.OUTGOING_TYPE: {
			typeStr = "OUTGOING";
			break;
		}
		case CallLog.Calls.MISSED_TYPE: {
			typeStr = "MISS";
			break;
		}
		default:
			return;
		}
		value.appendPart(2, typeStr);
		de.setContact(value);
	}
}
