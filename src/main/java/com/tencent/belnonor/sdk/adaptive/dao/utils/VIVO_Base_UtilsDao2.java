/*
 * Directs SIM contact reads on dual-SIM devices to the iccmsim provider: the adn path for the
 * first card and adn_sub2 for the second. Both query all columns, sorted by the given order.
 */
package com.tencent.belnonor.sdk.adaptive.dao.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.tencent.belnonor.sdk.adaptive.core.UtilsDao;

/**
 * vivo系 双卡
 */
public class VIVO_Base_UtilsDao2 extends UtilsDao {

	public VIVO_Base_UtilsDao2(Context context) {
		super(context);
	}

	@Override
	public Cursor getSimCursor(ContentResolver contentResolver, String order) {
		// The caller owns the returned cursor, which can be null, and must close it.
		Uri uri = Uri.parse("content://iccmsim/adn/");
		return contentResolver.query(uri, null, null, null, order);
	}

	/**
	 * 针对系列双卡机型专用
	 */
	@Override
	public Cursor getSubSimCursor(ContentResolver contentResolver,
			String[] projection, int id, String orderBy) {
		// Whatever projection and id are passed, the second card is always read from this fixed
		// path.
		Uri simUri = Uri.parse("content://iccmsim/adn_sub2/");
		return contentResolver.query(simUri, null, null, null, orderBy);
	}
}
