/*
 * Reads both SIM phonebooks from the same icc adn URI and tells them apart by a slot_id query
 * parameter: 0 for the first card and 1 for the second.
 */
package com.tencent.belnonor.sdk.adaptive.dao.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.tencent.belnonor.sdk.adaptive.core.UtilsDao;

/**
 * MIUI6基类双卡联系人适配
 */
public class MIUI6_Base_SubSimUri_UtilsDao extends UtilsDao {
	
	public MIUI6_Base_SubSimUri_UtilsDao(Context context) {
		super(context);
	}

	@Override
	public Cursor getSubSimCursor(ContentResolver contentResolver,
			String[] projection, int id, String orderBy) {
		Uri simUri = Uri.parse("content://icc/adn");
		simUri = simUri.buildUpon().appendQueryParameter("slot_id", String.valueOf("1")).build();
		return contentResolver.query(simUri,
				null,null,null,orderBy);
	}
	
	/**
	 * 通过slot_id参数区分不同卡中的联系人，否则获取到同一张卡中的联系人
	 */
	@Override
    public Cursor getSimCursor(ContentResolver contentResolver, String order) {
		Uri simUri = Uri.parse("content://icc/adn");
		simUri = simUri.buildUpon().appendQueryParameter("slot_id", String.valueOf("0")).build();
		Cursor mSimCursor = contentResolver.query(simUri,
				null,null,null,order);
		return mSimCursor;
	}
}
