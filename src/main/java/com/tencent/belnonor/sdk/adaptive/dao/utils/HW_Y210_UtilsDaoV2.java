package com.tencent.belnonor.sdk.adaptive.dao.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.tencent.belnonor.sdk.adaptive.core.UtilsDao;

/**
 * UtilsDao / HW_Y210
 * 内容：重写UtilsDao，匹配HW_Y210
 */
public class HW_Y210_UtilsDaoV2 extends UtilsDao {
    @Override
    public Cursor getSubSimCursor(ContentResolver cr, String[] projection, int slotid, String order) {
        // Null projection and selection fetch the whole table; slotid is not consulted, so any
        // slot reads the same data.
        return cr.query(Uri.parse("content://icc/adn_sub2"), null, null, null, order);
    }

    protected HW_Y210_UtilsDaoV2() {
        super(null);
    }
}
