/*
 * Call log DAO that leaves out rows with type 10 from its three query overrides and writes a
 * direction label into each entry's VCardLine. The full, _id-only and batch queries all share the
 * same type <> 10 condition and the provider's default sort order.
 */
package com.tencent.belnonor.sdk.adaptive.dao.calllog;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;

import com.tencent.belnonor.dao.calllog.SYSCallLogDaoV2;
import com.tencent.belnonor.dao.object.CallLogEntity;
import com.tencent.belnonor.dao.object.VCardLine;

/**
 * 
 * 	增加过滤通话记录的功能type <> 10
 */
public class CallLogExcludeType10Dao extends SYSCallLogDaoV2 {

	public CallLogExcludeType10Dao(Context context) {
		super(context);
	}

	/**
	 * Type value 5 gets the label MISS, the same as CallLog.Calls.MISSED_TYPE.
	 */
	private static final int MISS_TYPE = 5;
	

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

	@Override
	protected Cursor getCursorInQuery(Uri uri, String[] projection) {
		Cursor cc = null;
		cc = contentResolver.query(uri, projection, "type <> 10", null, CallLog.Calls.DEFAULT_SORT_ORDER);
		return cc;
	}

	@Override
	protected Cursor getQueryNumber() {
		Cursor cs = null;
		cs = contentResolver.query(CallLog.Calls.CONTENT_URI, new String[] { "_id" }, "type <> 10", null, null);
		return cs;
	}

	@Override
	protected Cursor getCursorInQueryBatch(String[] projection, String where) {
		Cursor cc = null;
		if (where != null) {
			// With where "date > 0" the selection is "date > 0 AND type <> 10"; with no where only
			// type <> 10 applies.
			cc = contentResolver.query(CallLog.Calls.CONTENT_URI, projection, where + " AND type <> 10", null,
					CallLog.Calls.DEFAULT_SORT_ORDER);
		} else {
			cc = contentResolver.query(CallLog.Calls.CONTENT_URI, projection, " type <> 10", null,
					CallLog.Calls.DEFAULT_SORT_ORDER);
		}
		return cc;
	}
}
