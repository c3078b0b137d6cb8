/*
 * Overrides only the second-SIM contacts query: it sends the query to the icc2 adn URI with all
 * columns, no selection and the caller's orderBy, and returns the resulting cursor.
 */
package com.tencent.belnonor.sdk.adaptive.dao.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.tencent.belnonor.sdk.adaptive.core.UtilsDao;

/**
 * ILa_LA2_SN定制机型，需要单独获取SIM卡联系人
 */
public class ILa_LA2_SN_UtilsDao2 extends UtilsDao{
	
	public ILa_LA2_SN_UtilsDao2(Context context) {
		super(context);
	}

	@Override
	public Cursor getSubSimCursor(ContentResolver contentResolver,
			String[] projection, int id, String orderBy) {
		Uri simUri = Uri.parse("content://icc2/adn");
		return contentResolver.query(simUri,
				null,null,null,orderBy);
	}
}
