package com.tencent.belnonor.sdk.adaptive.dao.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.tencent.belnonor.sdk.adaptive.core.UtilsDao;

/**
 * UtilsDao / 迪赛ts808
 * 内容：重写UtilsDao，匹配迪赛ts808
 */
public class DESAY_TS808_UtilsDao extends UtilsDao{
    @Override
    public Cursor getSubSimCursor(ContentResolver cr, String[] projection, int slotid, String order) {
        // projection and slotid are not read, so every call returns all columns and rows of that
        // table, sorted by order.
        return cr.query(Uri.parse("content://icc1/adn"), null, null, null, order);
    }

    protected DESAY_TS808_UtilsDao() {
        super(null);
    }
}
