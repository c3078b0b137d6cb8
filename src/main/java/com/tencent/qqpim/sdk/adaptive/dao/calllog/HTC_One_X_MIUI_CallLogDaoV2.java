/*
 * Inherits the base class's contact-id writing and narrows the id listing so that rows whose call
 * type is 10 are left out.
 */
package com.tencent.qqpim.sdk.adaptive.dao.calllog;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

public class HTC_One_X_MIUI_CallLogDaoV2 extends HTC_Base_CallLogDaoV2 {
    public HTC_One_X_MIUI_CallLogDaoV2(Context context) {
        super(context);
    }

    @Override
    protected Cursor queryAllIds() {
        // Only the _ID column is fetched, in the provider's default order.
        return contentResolver.query(CallLog.Calls.CONTENT_URI, new String[]{CallLog.Calls._ID},
                CallLog.Calls.TYPE + " <> 10", null, null);
    }
}
