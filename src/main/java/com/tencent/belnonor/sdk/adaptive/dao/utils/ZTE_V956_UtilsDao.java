package com.tencent.belnonor.sdk.adaptive.dao.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.tencent.belnonor.sdk.adaptive.core.UtilsDao;

/**
 * UtilsDao / ZTE V956
 * 内容：重写UtilsDao，匹配ZTE V956
 */
public class ZTE_V956_UtilsDao  extends UtilsDao  {
    @Override
    public Cursor getSubSimCursor(ContentResolver cr, String[] projection, int slotid, String order) {
        // Whatever slotid or projection is passed, the full table is queried, ordered only by
        // order.
        return cr.query(Uri.parse("content://iccmsim/adn_sub2"), null, null, null, order);
    }

    protected ZTE_V956_UtilsDao() {
        super(null);
    }
}
