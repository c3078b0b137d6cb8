/*
 * Treats a message row as dropped when its type column holds 2; other UtilsDao behaviour is
 * inherited.
 */
package com.tencent.belnonor.sdk.adaptive.dao.utils;

import android.database.Cursor;

import com.tencent.belnonor.sdk.adaptive.core.UtilsDao;

/**
 * UtilsDao / KONKA_E860
 * 内容：重写UtilsDao，匹配KONKA_E860
 */
public class KONKA_E860_UtilsDao extends UtilsDao{

    @Override
    public boolean isThisMessageDroped(Cursor c) {
		// A cursor lacking a type column gives -1 here, so the row is reported as not dropped.
		int col = c.getColumnIndex("type");
		if (col != -1 && c.getInt(col) == 2) {
			return true;
		}
		return false;
    }

    protected KONKA_E860_UtilsDao() {
        super(null);
    }
}
