/*
 * Turns off the sub-SIM contact lookup for this device while keeping every other UtilsDao
 * behaviour.
 */
package com.tencent.belnonor.sdk.adaptive.dao.utils;

import android.content.ContentResolver;
import android.database.Cursor;

import com.tencent.belnonor.sdk.adaptive.core.UtilsDao;

/**
 * UtilsDao / Gionee_GN700W_Lewa
 * 内容：重写UtilsDao，匹配Gionee_GN700W_Lewa
 */
public class GIONEE_GN700W_LEWA_UtilsDaoV2 extends UtilsDao{
    /**
     * Returns null for any arguments and never touches the ContentResolver, unlike the variants
     * here that query an icc provider.
     */
    @Override
    public Cursor getSubSimCursor(ContentResolver cr, String[] projection, int slotid, String order) {
        // 该机型不支持查询
        return null;
    }

    protected GIONEE_GN700W_LEWA_UtilsDaoV2() {
        super(null);
    }
}
