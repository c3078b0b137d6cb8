/*
 * Call log DAO that keeps only rows whose logtype column is 100 and maps call types to direction
 * labels. Each query first tries the logtype condition. If that query throws, as a provider does
 * for an unknown column, it is retried without the condition, so such devices get every row. An
 * exception from the retry is not caught and reaches the caller.
 */
package com.tencent.belnonor.sdk.adaptive.dao.calllog;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;

import com.tencent.belnonor.dao.calllog.SYSCallLogDaoV2;
import com.tencent.belnonor.dao.object.CallLogEntity;
import com.tencent.belnonor.dao.object.VCardLine;

public class CallLogLogtypeFilterDao extends SYSCallLogDaoV2 {

	public CallLogLogtypeFilterDao(Context context) {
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
		try {
			cc = contentResolver.query(uri, projection, "logtype = 100", null, CallLog.Calls.DEFAULT_SORT_ORDER);
		} catch (Exception e) {
			// The fallback uses no selection, so the cursor holds all rows in default sort order.
			cc = contentResolver.query(uri, projection, null, null, CallLog.Calls.DEFAULT_SORT_ORDER);
		}
		return cc;
	}

	@Override
	protected Cursor getQueryNumber() {
		Cursor cs = null;
		try {
			// Returns only _id rows under the same logtype filter, with the same unfiltered
			// fallback.
			cs = contentResolver.query(CallLog.Calls.CONTENT_URI, new String[] { "_id" }, "logtype = 100", null, null);
		} catch (Exception e) {
			cs = contentResolver.query(CallLog.Calls.CONTENT_URI, new String[] { "_id" }, null, null, null);
		}
		return cs;
	}

	@Override
	protected Cursor getCursorInQueryBatch(String[] projection, String where) {
		Cursor cc = null;
		try {
			if (where != null) {
				// For where "date > 0" the first attempt uses "date > 0 AND logtype = 100". On
				// failure it retries with "date > 0" alone, or with no selection when where is
				// null.
				cc = contentResolver.query(CallLog.Calls.CONTENT_URI, projection, where + " AND logtype = 100", null, CallLog.Calls.DEFAULT_SORT_ORDER);
			} else {
				cc = contentResolver.query(CallLog.Calls.CONTENT_URI, projection, " logtype = 100", null, CallLog.Calls.DEFAULT_SORT_ORDER);
			}
		} catch (Exception e) {
			if (where != null) {
				cc = contentResolver.query(CallLog.Calls.CONTENT_URI, projection, where, null, CallLog.Calls.DEFAULT_SORT_ORDER);
			} else {
				cc = contentResolver.query(CallLog.Calls.CONTENT_URI, projection, null, null, CallLog.Calls.DEFAULT_SORT_ORDER);
			}
		}
		return cc;
	}

}
