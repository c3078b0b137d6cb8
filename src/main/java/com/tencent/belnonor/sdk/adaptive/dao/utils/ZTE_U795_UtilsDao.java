/*
 * Treats a message row as dropped when its type column holds 2; other UtilsDao behaviour is
 * inherited.
 */
package com.tencent.belnonor.sdk.adaptive.dao.utils;

import android.database.Cursor;

import com.tencent.belnonor.sdk.adaptive.core.UtilsDao;

/**
 * UtilsDao / ZTE_U795
 * 内容：重写UtilsDao，匹配ZTE_U795
 */
public class ZTE_U795_UtilsDao extends UtilsDao{
    @Override
    public boolean isThisMessageDroped(Cursor c) {
		// A cursor lacking a type column gives -1 here, so the row is reported as not dropped.
		int col = c.getColumnIndex("type");
		if (col != -1 && c.getInt(col) == 2) {
			return true;
		}
		return false;
    }

    protected ZTE_U795_UtilsDao() {
        super(null);
    }
}
