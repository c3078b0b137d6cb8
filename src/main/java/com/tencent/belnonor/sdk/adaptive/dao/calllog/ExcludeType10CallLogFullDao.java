/*
 * Applies the same type-10 exclusion to all three of the parent's cursor hooks, so list, batch and
 * count results stay consistent. The call-type mapping is inherited unchanged.
 */
package com.tencent.belnonor.sdk.adaptive.dao.calllog;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;

import com.tencent.belnonor.dao.calllog.SYSCallLogDaoV2;

// 通话记录, 查询时排除 type 10
public class ExcludeType10CallLogFullDao extends SYSCallLogDaoV2 {
    public ExcludeType10CallLogFullDao(Context context) {
        super(context);
    }

    @Override
    protected Cursor getCursorInQuery(Uri uri, String[] projection) {
        // Honours the uri it is given, unlike the batch and count hooks, which always read
        // CallLog.Calls.CONTENT_URI. Both list queries sort by date descending.
        return contentResolver.query(uri, projection, "type <> 10", null, "date DESC");
    }

    @Override
    protected Cursor getCursorInQueryBatch(String[] projection, String selection) {
        if (selection != null) {
            return contentResolver.query(CallLog.Calls.CONTENT_URI, projection, selection + " AND type <> 10", null, "date DESC");
        } else {
            return contentResolver.query(CallLog.Calls.CONTENT_URI, projection, " type <> 10", null, "date DESC");
        }
    }

    @Override
    protected Cursor getQueryNumber() {

        return contentResolver.query(CallLog.Calls.CONTENT_URI, new String[]{"_id"}, "type <> 10", null, null);
    }
}
