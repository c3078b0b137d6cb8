/*
 * Restricts call-log reads for one Samsung model to rows with logtype 100. The id query, the
 * uri-based query and the batch query all add the same condition, so each one returns the same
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
 * GalaxyNOTE2 callLog dao.
 *
 */
public class Samsung_GalaxyNOTE2_CallLogDaoV2 extends SYSCallLogDaoV2 {
	public Samsung_GalaxyNOTE2_CallLogDaoV2(Context context) {
		super(context);
	}
	
	/**
	 * Only the _ID column is requested, unsorted, and only rows with logtype 100 are included.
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
	 * A non-null selection is joined to the logtype condition with AND, for example "type = 2 AND
	 * logtype = 100". A null selection leaves the logtype condition alone.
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
