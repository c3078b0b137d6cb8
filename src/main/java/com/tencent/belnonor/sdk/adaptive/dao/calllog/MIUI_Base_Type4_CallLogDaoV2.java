/*
 * Call log DAO that hides type 4 rows from both the id query and the batch record query. Type
 * labelling and everything else come from the base class.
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
public class MIUI_Base_Type4_CallLogDaoV2 extends SYSCallLogDaoV2 {

    public MIUI_Base_Type4_CallLogDaoV2(Context contentResolver) {
        super(contentResolver);
    }

    /**
     * Type 4 rows are left out, matching getCursorInQueryBatch so ids and records cover the same rows.
     */
    @Override
    protected final Cursor getQueryNumber() {
        return contentResolver.query(Calls.CONTENT_URI, new String[]{"_id"},
                "type <> 4", null, null);
    }

    @Override
    protected final Cursor getCursorInQueryBatch(String[] columns, String where) {
        // A caller clause is joined with AND, and without one the filter stands alone. Example:
        // "_id > 5" becomes "_id > 5 AND type <> 4", ordered newest first.
        if (where != null) {
            return contentResolver.query(Calls.CONTENT_URI, columns, where
                    + " AND type <> 4", null, "date DESC");
        } else {
            return contentResolver.query(Calls.CONTENT_URI, columns, " type <> 4",
                    null, "date DESC");
        }
    }

}
