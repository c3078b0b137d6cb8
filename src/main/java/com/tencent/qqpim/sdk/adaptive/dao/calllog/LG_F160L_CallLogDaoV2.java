/*
 * Hides four extra call types, 1220, 1221, 813 and 814, from each query the system call-log DAO
 * makes: listing ids, querying a URI, and querying with a caller's selection. Each of the three
 * methods repeats the same AND chain of TYPE <> tests, so any change to the excluded set must be
 * made in all three.
 */
package com.tencent.qqpim.sdk.adaptive.dao.calllog;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;

import com.tencent.qqpim.sdk.sync.calllog.SYSCallLogDaoV2;

/**
 * 查询时排除类型为1220、1221、813、814的通话记录
 *
 */
public class LG_F160L_CallLogDaoV2 extends SYSCallLogDaoV2 {

    public LG_F160L_CallLogDaoV2(Context _context) {
        super(_context);
    }

    @Override
    protected Cursor queryAllIds() {
        // Only the _ID column is fetched, in the provider's default order.
        return contentResolver.query(CallLog.Calls.CONTENT_URI, new String[]{CallLog.Calls._ID}, CallLog.Calls.TYPE
                + " <> 1220 AND " + CallLog.Calls.TYPE + " <> 1221 AND "
                + CallLog.Calls.TYPE + " <> 813 AND " + CallLog.Calls.TYPE + " <> 814", null, null);
    }

    @Override
    protected Cursor queryByUri(Uri uri, String[] fields) {
        // The caller's fields are returned newest first by date.
        return contentResolver.query(uri, fields, CallLog.Calls.TYPE + " <> 1220 AND " + CallLog.Calls.TYPE + " <> 1221 AND "
                        + CallLog.Calls.TYPE + " <> 813 AND " + CallLog.Calls.TYPE + " <> 814",
                null, "date DESC");
    }

    @Override
    protected Cursor queryWithSelection(String[] fields, String selection) {
        // The selection is placed without parentheses ahead of the type tests, so SQL precedence
        // applies across it; a selection a OR b reads as a OR (b AND the type tests).
        if (selection != null)
            return contentResolver.query(CallLog.Calls.CONTENT_URI, fields, selection + " AND " + CallLog.Calls.TYPE
                            + " <> 1220 AND " + CallLog.Calls.TYPE + " <> 1221 AND " + CallLog.Calls.TYPE
                            + " <> 813 AND " + CallLog.Calls.TYPE + " <> 814", null,
                    "date DESC");
        // With no selection, only the type tests filter rows; the leading space has no effect on
        // the SQL.
        return contentResolver.query(CallLog.Calls.CONTENT_URI, fields, " " + CallLog.Calls.TYPE + " <> 1220 AND "
                        + CallLog.Calls.TYPE + " <> 1221 AND " + CallLog.Calls.TYPE + " <> 813 AND "
                        + CallLog.Calls.TYPE + " <> 814", null,
                "date DESC");
    }
}
