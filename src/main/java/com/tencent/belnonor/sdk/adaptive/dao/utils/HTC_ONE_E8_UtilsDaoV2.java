/*
 * Points the two SIM contact queries at separate icc phonebook URIs, subsim for the second card
 * and sim for the first. Each is queried with no projection or selection.
 */
package com.tencent.belnonor.sdk.adaptive.dao.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.tencent.belnonor.sdk.adaptive.core.UtilsDao;

/**
 *
 * HTC ONE_E8适配
 *
 */
public class HTC_ONE_E8_UtilsDaoV2 extends UtilsDao {
	
	public HTC_ONE_E8_UtilsDaoV2(Context context) {
		super(context);
	}

	/**
	 * 当存在2个SIM卡时，读取第二个SIM卡通讯录
	 */
	@Override
	public Cursor getSubSimCursor(ContentResolver contentResolver,
			String[] projection, int id, String orderBy) {
		// Whatever projection is passed, the query asks for all columns, sorted by orderBy.
		Uri simUri = Uri.parse("content://icc/subsim/phonebook");
		return contentResolver.query(simUri,
				null,null,null,orderBy);
	}
	
	/**
	 * 读取第一个SIM卡通讯录
	 */
	@Override
	public Cursor getSimCursor(ContentResolver contentResolver, String order){
		Uri simUri = Uri.parse("content://icc/sim/phonebook");
		// The caller owns the returned cursor and must close it.
		return contentResolver.query(simUri, null, null, null, order);
	}
}
