package com.tencent.belnonor.sdk.adaptive.dao.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.tencent.belnonor.sdk.adaptive.core.UtilsDao;

/**
 * UtilsDao / KTouch_U90
 * 内容：重写UtilsDao，匹配KTouch_U90
 */
public class KTouch_U90_UtilsDaoV2 extends UtilsDao{
    @Override
    public Cursor getSubSimCursor(ContentResolver cr, String[] projection, int slotid, String order) {
        // All columns and rows are fetched; the projection and slotid passed in are not used.
        return cr.query(Uri.parse("content://iccmsim/adn_sub2"), null, null, null, order);
    }

    protected KTouch_U90_UtilsDaoV2() {
        super(null);
    }
}
