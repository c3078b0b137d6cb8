/*
 * Keeps the parent's number-based contact ID lookup and changes only the count cursor: it returns
 * just the _id column, for rows whose type is not 10.
 */
package com.tencent.belnonor.sdk.adaptive.dao.calllog;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

/**
 * 通话记录, 计数时排除 type 10.
 */
public class ContactIdLookupExcludeType10AltDao extends ContactIdLookupCallLogDao {
    public ContactIdLookupExcludeType10AltDao(Context context) {
        super(context);
    }

    @Override
    protected Cursor getQueryNumber() {
        return contentResolver.query(CallLog.Calls.CONTENT_URI, new String[]{"_id"}, "type <> 10", null, null);
    }
}
