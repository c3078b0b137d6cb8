/*
 * Restricts the parent's list, batch and count queries to rows with logtype 100. Each query sits
 * in a try/catch that reruns the same query without that condition. A failing filtered query
 * therefore widens the result rather than ending the read. An exception thrown by the fallback
 * query itself is not caught.
 */
package com.tencent.belnonor.sdk.adaptive.dao.calllog;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;

import com.tencent.belnonor.dao.calllog.SYSCallLogDaoV2;

// 只查询 logtype = 100 的通话记录, 查询失败时不做过滤
public class LogType100CallLogDao extends SYSCallLogDaoV2 {
    public LogType100CallLogDao(Context context) {
        super(context);
    }

    @Override
    protected Cursor getCursorInQuery(Uri uri, String[] projection) {
        // The list query keeps the caller's uri on both attempts and sorts newest first.
        try {
            return contentResolver.query(uri, projection, "logtype = 100", null, "date DESC");
        } catch (Exception e) {
            return contentResolver.query(uri, projection, null, null, "date DESC");
        }
    }

    @Override
    protected Cursor getCursorInQueryBatch(String[] projection, String selection) {
        try {
            if (selection != null) {
                return contentResolver.query(CallLog.Calls.CONTENT_URI, projection, selection + " AND logtype = 100", null, "date DESC");
            } else {
                return contentResolver.query(CallLog.Calls.CONTENT_URI, projection, " logtype = 100", null, "date DESC");
            }
        } catch (Exception e) {
            // The fallback keeps the caller's selection and drops only the logtype part. For
            // example, "date > 5 AND logtype = 100" is retried as "date > 5".
            if (selection != null) {
                return contentResolver.query(CallLog.Calls.CONTENT_URI, projection, selection, null, "date DESC");
            } else {
                return contentResolver.query(CallLog.Calls.CONTENT_URI, projection, null, null, "date DESC");
            }
        }
    }

    @Override
    protected Cursor getQueryNumber() {
        // Falls back the same way, so on failure the count cursor covers the whole unfiltered
        // table.
        try {
            return contentResolver.query(CallLog.Calls.CONTENT_URI, new String[]{"_id"}, "logtype = 100", null, null);
        } catch (Exception e) {
            return contentResolver.query(CallLog.Calls.CONTENT_URI, new String[]{"_id"}, null, null, null);
        }
    }
}
