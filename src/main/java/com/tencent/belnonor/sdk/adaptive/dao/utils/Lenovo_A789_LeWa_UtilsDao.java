/*
 * Turns off the sub-SIM contact lookup for this device while keeping every other UtilsDao
 * behaviour.
 */
package com.tencent.belnonor.sdk.adaptive.dao.utils;

import android.content.ContentResolver;
import android.database.Cursor;

import com.tencent.belnonor.sdk.adaptive.core.UtilsDao;

/**
 * UtilsDao / Lenovo A789
 * 内容：重写UtilsDao，匹配Lenovo A789
 */
public class Lenovo_A789_LeWa_UtilsDao  extends UtilsDao  {
    /**
     * Yields null whatever arguments arrive, so no cursor is ever opened or left to close.
     */
    @Override
    public Cursor getSubSimCursor(ContentResolver cr, String[] projection, int slotid, String order) {
        // 该机型不支持查询
        return null;
    }

    protected Lenovo_A789_LeWa_UtilsDao() {
        super(null);
    }
}
