package com.tencent.belnonor.sdk.adaptive.dao.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.tencent.belnonor.sdk.adaptive.core.UtilsDao;

/**
 * UtilsDao / Lovme_X60
 * 内容：重写UtilsDao，匹配Lovme_X60
 */
public class Lovme_X60_UtilsDaoV2 extends UtilsDao{
    @Override
    public Cursor getSubSimCursor(ContentResolver cr, String[] projection, int slotid, String order) {
        // projection and slotid are not read, so every call returns all columns and rows of that
        // table, sorted by order.
        return cr.query(Uri.parse("content://icc1/adn"), null, null, null, order);
    }

    protected Lovme_X60_UtilsDaoV2() {
        super(null);
    }
}
