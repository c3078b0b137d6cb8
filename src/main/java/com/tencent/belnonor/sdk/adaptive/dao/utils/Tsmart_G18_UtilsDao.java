/*
 * Overrides only the second-SIM contacts query: it reads the icc0 adn URI with all columns, no
 * selection and the caller's orderBy.
 */
package com.tencent.belnonor.sdk.adaptive.dao.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.tencent.belnonor.sdk.adaptive.core.UtilsDao;

/**
 * Tsmart G18适配
 */
public class Tsmart_G18_UtilsDao extends UtilsDao {

	public Tsmart_G18_UtilsDao(Context context) {
		super(context);
	}

    /**
     * G18设备，第二张sim卡联系人
     */
    @Override
    public Cursor getSubSimCursor(ContentResolver contentResolver,
            String[] projection, int id, String orderBy) {
        Uri simUri = Uri.parse("content://icc0/adn");
        // The cursor is returned open, so the caller must close it; it can be null.
        return contentResolver.query(simUri, null, null, null, orderBy);
    }
}
