package com.tencent.belnonor.sdk.adaptive.dao.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.tencent.belnonor.sdk.adaptive.core.UtilsDao;

/**
 * UtilsDao / HW_Y300C
 * 内容：重写UtilsDao，匹配HW_Y300C
 */
public class HW_Y300C_UtilsDao  extends UtilsDao {
    @Override
    public Cursor getSubSimCursor(ContentResolver cr, String[] projection, int slotid, String order) {
        // Whatever slotid or projection is passed, the full table is queried, ordered only by
        // order.
        return cr.query(Uri.parse("content://iccmsim/adn_sub2"), null, null, null, order);
    }

    protected HW_Y300C_UtilsDao() {
        super(null);
    }
}
