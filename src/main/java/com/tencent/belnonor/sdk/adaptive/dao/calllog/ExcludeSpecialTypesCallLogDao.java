/*
 * Wraps the parent's three cursor hooks in one filter that drops four type values, so listing,
 * batched reading and counting all work on the same subset of rows. Both list queries sort by
 * date, newest first.
 */
package com.tencent.belnonor.sdk.adaptive.dao.calllog;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;

import com.tencent.belnonor.dao.calllog.SYSCallLogDaoV2;

/**
 * 通话记录, 查询时排除 type 1220, 1221, 813, 814.
 */
public class ExcludeSpecialTypesCallLogDao extends SYSCallLogDaoV2 {

    public ExcludeSpecialTypesCallLogDao(Context context) {
        super(context);
    }

    @Override
    protected Cursor getCursorInQuery(Uri uri, String[] projection) {
        // Uses the uri the caller passes in. The batch and count hooks always query
        // CallLog.Calls.CONTENT_URI instead.
        return contentResolver.query(uri, projection, "type <> 1220 AND type <> 1221 AND type <> 813 AND type <> 814", null, "date DESC");
    }

    @Override
    protected Cursor getCursorInQueryBatch(String[] projection, String selection) {
        // The caller's selection is ANDed with the exclusions. For example, "_id > 50" becomes
        // "_id > 50 AND type <> 1220 AND ...". With no selection, the exclusions alone are used.
        if (selection != null) {
            return contentResolver.query(CallLog.Calls.CONTENT_URI, projection, selection + " AND type <> 1220 AND type <> 1221 AND type <> 813 AND type <> 814", null, "date DESC");
        } else {
            return contentResolver.query(CallLog.Calls.CONTENT_URI, projection, " type <> 1220 AND type <> 1221 AND type <> 813 AND type <> 814", null, "date DESC");
        }
    }

    @Override
    protected Cursor getQueryNumber() {
        return contentResolver.query(CallLog.Calls.CONTENT_URI, new String[]{"_id"}, "type <> 1220 AND type <> 1221 AND type <> 813 AND type <> 814", null, null);
    }
}
