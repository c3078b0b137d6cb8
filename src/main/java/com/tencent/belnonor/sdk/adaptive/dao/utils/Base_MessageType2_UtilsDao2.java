/*
 * Marks a message row as dropped only when the cursor's "type" column holds the value 2.
 */
package com.tencent.belnonor.sdk.adaptive.dao.utils;

import android.content.Context;
import android.database.Cursor;

import com.tencent.belnonor.sdk.adaptive.core.UtilsDao;

public class Base_MessageType2_UtilsDao2 extends UtilsDao {

	public Base_MessageType2_UtilsDao2(Context context) {
		super(context);
	}

	@Override
	public boolean isThisMessageDroped(Cursor cursor) {
		boolean result = false;
		// If the cursor has no "type" column, the index is -1 and the row is kept (false) without
		// being read.
		int index = cursor.getColumnIndex("type");
		if (index != -1) {
			int type = cursor.getInt(index);
			// Any other value, e.g. 1, leaves the result false.
			if (type == 2) {
				result = true;
			}
		}
		return result;
	}

}
