/*
 * Turns off the sub-SIM contact lookup for this device while keeping every other UtilsDao
 * behaviour.
 */
package com.tencent.belnonor.sdk.adaptive.dao.utils;

import android.content.ContentResolver;
import android.database.Cursor;

import com.tencent.belnonor.sdk.adaptive.core.UtilsDao;

/**
 * UtilsDao / Lenovo P700
 * 内容：重写UtilsDao，匹配Lenovo P700
 */
public class Lenovo_P700_LeWa_UtilsDao  extends UtilsDao  {
    /**
     * Yields null whatever arguments arrive, so no cursor is ever opened or left to close.
     */
    @Override
    public Cursor getSubSimCursor(ContentResolver cr, String[] projection, int slotid, String order) {
        // 该机型不支持查询
        return null;
    }

    protected Lenovo_P700_LeWa_UtilsDao() {
        super(null);
    }
}
