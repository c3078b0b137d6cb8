package com.tencent.belnonor.sdk.adaptive.dao.calllog;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog.Calls;

/**
 * 通话记录处理类
 *
 */
public class HTC_One_X_MIUI_CallLogDaoV2 extends HTC_Base_CallLogDaoV2 {

    public HTC_One_X_MIUI_CallLogDaoV2(Context contentResolver) {
        super(contentResolver);
    }

    /**
     * Type 10 rows are dropped from the id list; getCursorInQueryBatch is inherited unchanged.
     */
    @Override
    protected final Cursor getQueryNumber() {
        return contentResolver.query(Calls.CONTENT_URI, new String[]{"_id"},
                "type <> 10", null, null);
    }

}
