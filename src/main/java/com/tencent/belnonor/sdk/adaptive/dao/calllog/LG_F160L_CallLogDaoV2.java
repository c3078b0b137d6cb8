/*
 * Call log DAO that hides rows with any of four type codes from both the id query and the batch
 * record query. Everything else, including type labelling, is left to the base class.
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
public class LG_F160L_CallLogDaoV2 extends SYSCallLogDaoV2 {

    public LG_F160L_CallLogDaoV2(Context contentResolver) {
        super(contentResolver);
    }

    /**
     * Four type values are excluded. The list must match getCursorInQueryBatch so ids and records cover
     * the same rows.
     */
    @Override
    protected final Cursor getQueryNumber() {
        return contentResolver.query(Calls.CONTENT_URI, new String[]{"_id"},
                "type <> 1220 AND type <> 1221 AND type <> 813 AND type <> 814",
                null, null);
    }

    @Override
    protected final Cursor getCursorInQueryBatch(String[] columns, String where) {
        // A caller clause is joined with AND, and without one the exclusion list stands alone.
        // Example: "_id > 5" becomes "_id > 5 AND type <> 1220 AND type <> 1221 AND type <> 813
        // AND type <> 814", ordered by date newest first.
        if (where != null) {
            return contentResolver
                    .query(Calls.CONTENT_URI, columns,
                            where
                                    + " AND type <> 1220 AND type <> 1221 AND type <> 813 AND type <> 814",
                            null, "date DESC");
        } else {
            return contentResolver
                    .query(Calls.CONTENT_URI,
                            columns,
                            " type <> 1220 AND type <> 1221 AND type <> 813 AND type <> 814",
                            null, "date DESC");
        }
    }

}
