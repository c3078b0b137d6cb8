/*
 * Overrides only the second-SIM contacts query: it reads the icc sim phonebook URI with no
 * projection, selection or arguments, sorts by orderBy and returns the resolver's cursor.
 */
package com.tencent.belnonor.sdk.adaptive.dao.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.tencent.belnonor.sdk.adaptive.core.UtilsDao;

/**
 *
 * HTC基类适配
 *
 */
public class HTC_Base_SubSim_UtilsDaoV3 extends UtilsDao{
	
	public HTC_Base_SubSim_UtilsDaoV3(Context context) {
		super(context);
	}

	@Override
	public Cursor getSubSimCursor(ContentResolver contentResolver,
			String[] projection, int id, String orderBy) {
		Uri uri = Uri.parse("content://icc/sim/phonebook");
		return contentResolver.query(uri,
				null,null,null,orderBy);
	}
}
