/*
 * Treats a message row as dropped when its type column holds 2; other UtilsDao behaviour is
 * inherited.
 */
package com.tencent.belnonor.sdk.adaptive.dao.utils;

import android.database.Cursor;

import com.tencent.belnonor.sdk.adaptive.core.UtilsDao;

/**
 * UtilsDao / GIONEE GN106
 * 内容：重写UtilsDao，匹配GIONEE GN106
 */
public class GioNee_GN106_UtilsDao extends UtilsDao{
	@Override
	public boolean isThisMessageDroped(Cursor c) {
		// Without a type column, getColumnIndex yields -1 and the result is false.
		int col = c.getColumnIndex("type");
		if (col != -1 && c.getInt(col) == 2) {
			return true;
		}
		return false;
	}

	protected GioNee_GN106_UtilsDao() {
		super(null);
	}
}
