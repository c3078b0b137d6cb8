/*
 * Overrides the base message-drop check for this device profile: a cursor row counts as dropped
 * when its type column holds 2.
 */
package com.tencent.belnonor.sdk.adaptive.dao.utils;

import android.database.Cursor;

import com.tencent.belnonor.sdk.adaptive.core.UtilsDao;

public class ZTE_V970_412_JiDuJingJian_UtilsDao extends UtilsDao {

	/**
	 * type列存在且值为2时返回true
	 */
	@Override
	public boolean isThisMessageDroped(Cursor aCursor) {
		int _columnIndex = aCursor.getColumnIndex("type");
		// getColumnIndex gives -1 for an absent column, and the short-circuit keeps getInt from
		// being called with that index.
		return _columnIndex != -1 && aCursor.getInt(_columnIndex) == 2;
	}

	protected ZTE_V970_412_JiDuJingJian_UtilsDao() {
		super(null);
	}

}
