/*
 * Call log DAO that keeps only rows whose logtype is 100, in both the id query and the batch
 * record query. Each query catches an exception from its filtered form and repeats without the
 * logtype condition, so on a provider that rejects that filter, both queries see all rows.
 */
package com.tencent.belnonor.sdk.adaptive.dao.calllog;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog.Calls;

import com.tencent.belnonor.dao.calllog.SYSCallLogDaoV2;

/**
 * 通话记录处理类
 *
 */
public class Samsung_Base_CallLogDaoV2 extends SYSCallLogDaoV2 {
    public Samsung_Base_CallLogDaoV2(Context contentResolver) {
        super(contentResolver);
    }

    @Override
    protected final Cursor getQueryNumber() {
        Cursor cur;
        try {
            // If this filtered query throws, it is repeated with no selection, so the id list then
            // covers every call log row.
            cur = contentResolver.query(Calls.CONTENT_URI, new String[]{"_id"}, "logtype = 100", null, null);
        } catch (Exception e) {
            // logtype 列不存在时不加过滤
            cur = contentResolver.query(Calls.CONTENT_URI, new String[]{"_id"}, null, null, null);
        }
        return cur;
    }

    /**
     * Keeps the same logtype filter as getQueryNumber so both see one set of rows. On failure the
     * caller's selection is used alone. Rows are still newest first.
     */
    @Override
    protected final Cursor getCursorInQueryBatch(String[] columns, String selection) {
        Cursor cur;
        try {
            if (selection != null) {
                // The caller selection is joined with AND. Example: "_id > 5" becomes "_id > 5 AND
                // logtype = 100", newest first.
                cur = contentResolver.query(Calls.CONTENT_URI, columns,
                        selection + " AND logtype = 100", null, "date DESC");
            } else {
                cur = contentResolver
                        .query(Calls.CONTENT_URI, columns, " logtype = 100",
                                null, "date DESC");
            }
        } catch (Exception e) {
            // The fallback keeps the caller selection and date ordering and drops only the logtype
            // condition, which matches the unfiltered getQueryNumber fallback.
            if (selection != null) {
                cur = contentResolver.query(Calls.CONTENT_URI, columns, selection,
                        null, "date DESC");
            } else {
                cur = contentResolver.query(Calls.CONTENT_URI, columns, null,
                        null, "date DESC");
            }
        }
        return cur;
    }
}
