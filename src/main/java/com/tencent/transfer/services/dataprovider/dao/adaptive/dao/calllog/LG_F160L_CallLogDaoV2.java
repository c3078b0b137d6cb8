/*
 * Filters call-log reads for one LG model with a fixed condition that drops rows whose type equals
 * any of four listed values. The same condition is applied in all three query hooks, so the id
 * query, plain queries and batch queries all see one set of rows.
 */
package com.tencent.transfer.services.dataprovider.dao.adaptive.dao.calllog;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.CallLog;

import com.tencent.transfer.services.dataprovider.dao.callLog.SYSCallLogDaoV2;

/**
 * LG F160L calllog.
 *
 */
public class LG_F160L_CallLogDaoV2 extends SYSCallLogDaoV2 {

	public LG_F160L_CallLogDaoV2(Context context2) {
		super(context2);
	}
	
	/**
	 * Begins with a space, so it can follow " AND" directly without a gap being lost.
	 */
	private static final String SELECTION_NOT_VOICE_CALL_TYPE =
				" type <> 1220 AND type <> 1221 AND type <> 813 AND type <> 814";
	
	/**
	 * Fetches only _ID with no sort order, giving one row per entry that passes the filter.
	 */
	@Override
	protected Cursor getQueryNumber() {
		return contentResolver.query(CallLog.Calls.CONTENT_URI, new String[]{ BaseColumns._ID },
				SELECTION_NOT_VOICE_CALL_TYPE, null, null);
	}
	
	@Override
	protected Cursor getCursorInQuery(Uri uri, String[] projection) {
		return contentResolver.query(uri, projection,
				SELECTION_NOT_VOICE_CALL_TYPE, null, CallLog.Calls.DEFAULT_SORT_ORDER);
	}
	
	/**
	 * A caller selection such as "date > 5" becomes "date > 5 AND type <> 1220 ..."; with a null
	 * selection the filter is used alone, and both cases sort by the default call order.
	 */
	@Override
	protected Cursor getCursorInQueryBatch(String[] projection, String selectionStr) {
		if (null != selectionStr) {
			return contentResolver.query(CallLog.Calls.CONTENT_URI, projection,
					selectionStr + " AND" + SELECTION_NOT_VOICE_CALL_TYPE, null,
					CallLog.Calls.DEFAULT_SORT_ORDER);
		} else {
			return contentResolver.query(CallLog.Calls.CONTENT_URI, projection,
					SELECTION_NOT_VOICE_CALL_TYPE, null, CallLog.Calls.DEFAULT_SORT_ORDER);
		}
	}

}
