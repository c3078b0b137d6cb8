/*
 * Keeps the parent's logtype-100 filtering and changes a single answer: hasRawContactIDButItsNull
 * returns false.
 */
package com.tencent.belnonor.sdk.adaptive.dao.calllog;

import android.content.Context;

/**
 * 同 LogType100CallLogDao, 且不认为存在空的 RawContactID.
 */
public class LogType100NoNullContactDao extends LogType100CallLogDao {
    public LogType100NoNullContactDao(Context context) {
        super(context);
    }

    @Override
    protected boolean hasRawContactIDButItsNull() {
        return false;
    }
}
