package com.tencent.belnonor.sdk.adaptive.dao.calllog;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog.Calls;

import com.tencent.belnonor.dao.calllog.SYSCallLogDaoV2;

/**
 * 通话记录处理工具类
 *
 */
public class MIUI_Base_CallLogDaoV2 extends SYSCallLogDaoV2 {
    public MIUI_Base_CallLogDaoV2(Context contentResolver) {
        super(contentResolver);
    }

    /**
     * Only the id list drops type 10 rows; getCursorInQueryBatch is inherited from the base class.
     */
    @Override
    protected final Cursor getQueryNumber() {
        return contentResolver.query(Calls.CONTENT_URI, new String[]{"_id"},
                "type <> 10", null, null);
    }
}
