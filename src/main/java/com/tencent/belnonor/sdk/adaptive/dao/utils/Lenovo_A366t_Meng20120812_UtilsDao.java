/*
 * Treats a message row as dropped when its type column holds 2; other UtilsDao behaviour is
 * inherited.
 */
package com.tencent.belnonor.sdk.adaptive.dao.utils;

import android.database.Cursor;

import com.tencent.belnonor.sdk.adaptive.core.UtilsDao;

/**
 * UtilsDao / Lenovo_A366t_Meng20120812
 * 内容：重写UtilsDao，匹配Lenovo_A366t_Meng20120812
 */
public class Lenovo_A366t_Meng20120812_UtilsDao extends UtilsDao{
    @Override
    public boolean isThisMessageDroped(Cursor c) {
		// If the cursor has no type column the index is -1 and the method returns false rather
		// than reading a column.
		int col = c.getColumnIndex("type");
		if (col != -1 && c.getInt(col) == 2) {
			return true;
		}
		return false;
    }

    protected Lenovo_A366t_Meng20120812_UtilsDao() {
        super(null);
    }
}
