/*
 * Limits call-log reads for one Samsung model to rows whose logtype is 100. The id query, the
 * plain query and the batch query each add this condition, so all three return the same set of
 * rows.
 */
package com.tencent.transfer.services.dataprovider.dao.adaptive.dao.calllog;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.CallLog;

import com.tencent.belnonor.dao.calllog.SYSCallLogDaoV2;

/**
 * Samsung GT I9018 callog dao.
 *
 */
public class Samsung_GT_I9018_CallLogDaoV2 extends SYSCallLogDaoV2 {

	public Samsung_GT_I9018_CallLogDaoV2(Context context2) {
		super(context2);
	}
	
	/**
	 * Projects only _ID and applies no sort, so the cursor has one row per entry with logtype 100.
	 */
	@Override
	protected Cursor getQueryNumber() {
		return contentResolver.query(CallLog.Calls.CONTENT_URI, new String[]{ BaseColumns._ID },
				"logtype = 100", null, null);
	}
	
	@Override
	protected Cursor getCursorInQuery(Uri uri, String[] projection) {
		return contentResolver.query(uri, projection,
				"logtype = 100", null, CallLog.Calls.DEFAULT_SORT_ORDER);
	}
	
	/**
	 * With a caller selection like "type = 2" the result is "type = 2 AND logtype = 100". With
	 * null, only the logtype condition applies. Both cases use the default call sort order.
	 */
	@Override
	protected Cursor getCursorInQueryBatch(String[] projection, String selectionStr) {
		if (null != selectionStr) {
			return contentResolver.query(CallLog.Calls.CONTENT_URI, projection,
					selectionStr + " AND logtype = 100", null,
					CallLog.Calls.DEFAULT_SORT_ORDER);
		} else {
			return contentResolver.query(CallLog.Calls.CONTENT_URI, projection,
					" logtype = 100", null,
					CallLog.Calls.DEFAULT_SORT_ORDER);
		}
	}

}
