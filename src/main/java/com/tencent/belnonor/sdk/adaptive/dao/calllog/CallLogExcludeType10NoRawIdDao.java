/*
 * Call log DAO that filters out type 10 rows in its three query overrides and returns false from
 * hasRawContactIDButItsNull.
 */
package com.tencent.belnonor.sdk.adaptive.dao.calllog;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;

import com.tencent.belnonor.dao.calllog.SYSCallLogDaoV2;

public class CallLogExcludeType10NoRawIdDao extends SYSCallLogDaoV2 {

	public CallLogExcludeType10NoRawIdDao(Context context) {
		super(context);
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
			// A caller's where clause is joined with AND, for example "date > 0 AND type <> 10". A
			// null where keeps only the exclusion.
			cc = contentResolver.query(CallLog.Calls.CONTENT_URI, projection, where + " AND type <> 10", null,
					CallLog.Calls.DEFAULT_SORT_ORDER);
		} else {
			cc = contentResolver.query(CallLog.Calls.CONTENT_URI, projection, " type <> 10", null,
					CallLog.Calls.DEFAULT_SORT_ORDER);
		}
		return cc;
	}

	@Override
	protected boolean hasRawContactIDButItsNull() {
		// Always false, whatever the device's data holds.
		return false;
	}
}
