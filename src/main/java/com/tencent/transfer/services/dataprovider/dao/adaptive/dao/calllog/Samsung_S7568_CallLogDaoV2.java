/*
 * Filters call-log reads for one Samsung model to rows whose service_type differs from the string
 * 'null'. The id query, the uri-based query and the batch query each use this condition. Under SQL
 * rules, rows whose service_type is a real NULL also fail it, so they are excluded as well.
 */
package com.tencent.transfer.services.dataprovider.dao.adaptive.dao.calllog;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.CallLog;

import com.tencent.transfer.services.dataprovider.dao.callLog.SYSCallLogDaoV2;

/**
 * Samsung s7568 callLog dao.
 *
 */
public class Samsung_S7568_CallLogDaoV2 extends SYSCallLogDaoV2 {

	public Samsung_S7568_CallLogDaoV2(Context context2) {
		super(context2);
	}
	
	/**
	 * Fetches only _ID, unsorted, for the rows that pass the service_type condition.
	 */
	@Override
	protected Cursor getQueryNumber() {
		return contentResolver.query(CallLog.Calls.CONTENT_URI, new String[]{ BaseColumns._ID },
				"service_type <> 'null'", null, null);
	}
	
	@Override
	protected Cursor getCursorInQuery(Uri uri, String[] projection) {
		return contentResolver.query(uri, projection,
				"service_type <> 'null'", null, CallLog.Calls.DEFAULT_SORT_ORDER);
	}
	
	/**
	 * A selection like "type = 2" becomes "type = 2 AND service_type <> 'null'". A null selection
	 * uses the service_type condition alone, and both cases sort by the default call order.
	 */
	@Override
	protected Cursor getCursorInQueryBatch(String[] projection, String selectionStr) {
		if (null != selectionStr) {
			return contentResolver.query(CallLog.Calls.CONTENT_URI, projection,
					selectionStr + " AND service_type <> 'null'", null,
					CallLog.Calls.DEFAULT_SORT_ORDER);
		} else {
			return contentResolver.query(CallLog.Calls.CONTENT_URI, projection,
					" service_type <> 'null'", null,
					CallLog.Calls.DEFAULT_SORT_ORDER);
		}
	}

}
