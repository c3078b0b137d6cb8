/*
 * Overrides only the count cursor, dropping type-10 rows from it and projecting just _id. The
 * parent's list and batch queries are left as they are.
 */
package com.tencent.belnonor.sdk.adaptive.dao.calllog;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

import com.tencent.belnonor.dao.calllog.SYSCallLogDaoV2;

/**
 * 通话记录, 计数时排除 type 10.
 */
public class ExcludeType10QueryNumberDao extends SYSCallLogDaoV2 {
    public ExcludeType10QueryNumberDao(Context context) {
        super(context);
    }

    @Override
    protected Cursor getQueryNumber() {

        return contentResolver.query(CallLog.Calls.CONTENT_URI, new String[]{"_id"}, "type <> 10", null, null);
    }
}
