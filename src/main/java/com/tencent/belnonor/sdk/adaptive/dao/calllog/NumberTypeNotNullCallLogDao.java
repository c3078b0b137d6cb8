/*
 * Filters the parent's list, batch and count queries on the numbertype column. The two list
 * queries sort by date descending.
 */
package com.tencent.belnonor.sdk.adaptive.dao.calllog;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;

import com.tencent.belnonor.dao.calllog.SYSCallLogDaoV2;

// 通话记录, 查询时排除 numbertype 为 'null' 的记录
public class NumberTypeNotNullCallLogDao extends SYSCallLogDaoV2 {
    public NumberTypeNotNullCallLogDao(Context context) {
        super(context);
    }

    @Override
    protected Cursor getCursorInQuery(Uri uri, String[] projection) {
        // 'null' here is the four-letter text, not SQL NULL. A row whose numbertype is SQL NULL
        // also drops out, because the comparison yields NULL rather than true.
        return contentResolver.query(uri, projection, "numbertype<>'null'", null, "date DESC");
    }

    @Override
    protected Cursor getCursorInQueryBatch(String[] projection, String selection) {
        // A caller selection such as "type = 1" becomes "type = 1 AND numbertype<>'null'".
        if (selection != null) {
            return contentResolver.query(CallLog.Calls.CONTENT_URI, projection, selection + " AND numbertype<>'null'", null, "date DESC");
        } else {
            return contentResolver.query(CallLog.Calls.CONTENT_URI, projection, " numbertype<>'null'", null, "date DESC");
        }
    }

    @Override
    protected Cursor getQueryNumber() {
        return contentResolver.query(CallLog.Calls.CONTENT_URI, new String[]{"_id"}, "numbertype<>'null'", null, null);
    }
}
