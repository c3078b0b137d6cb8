/*
 * Call log DAO variant that keeps all base behaviour except the raw contact id check, which it
 * overrides to return false every time.
 */
package com.tencent.belnonor.sdk.adaptive.dao.calllog;

import android.content.Context;

import com.tencent.belnonor.dao.calllog.SYSCallLogDaoV2;

/**
 * 通话记录处理类
 *
 */
public class CallLog_Base_hasRawContactIDButItsNull_CallLogDaoV2 extends SYSCallLogDaoV2 {

    public CallLog_Base_hasRawContactIDButItsNull_CallLogDaoV2(Context contentResolver) {
        super(contentResolver);
    }

    @Override
    protected final boolean hasRawContactIDButItsNull() {
        return false;
    }

}
