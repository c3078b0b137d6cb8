/*
 * Call log DAO that inherits the rule treating code 6 as missed and hides type 10 rows from both
 * the id query and the batch record query.
 */
package com.tencent.belnonor.sdk.adaptive.dao.calllog;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog.Calls;

/**
 * 通话记录处理类
 *
 */
public class CoolPad_Pro2_CallLogDaoV2 extends CallLog_Miss_Type_6_CallLogDaoV2 {

    public CoolPad_Pro2_CallLogDaoV2(Context contentResolver) {
        super(contentResolver);
    }

    /**
     * Type 10 rows are left out, matching getCursorInQueryBatch so ids and records cover the same rows.
     */
    @Override
    protected final Cursor getQueryNumber() {
        return contentResolver.query(Calls.CONTENT_URI, new String[]{"_id"},
                "type <> 10", null, null);
    }

    @Override
    protected final Cursor getCursorInQueryBatch(String[] columns, String where) {
        // A caller clause is joined with AND. Without one, the filter stands alone. Example: "_id
        // > 5" becomes "_id > 5 AND type <> 10", ordered newest first.
        if (where != null) {
            return contentResolver.query(Calls.CONTENT_URI, columns, where
                    + " AND type <> 10", null, "date DESC");
        } else {
            return contentResolver.query(Calls.CONTENT_URI, columns, " type <> 10",
                    null, "date DESC");
        }
    }

}
