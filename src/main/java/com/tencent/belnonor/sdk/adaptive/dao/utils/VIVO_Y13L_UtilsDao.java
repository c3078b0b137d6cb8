/*
 * Moves both SIM contact lookups onto the iccmsim provider: the primary one reads adn/ and the
 * sub-SIM one reads adn_sub2/.
 */
package com.tencent.belnonor.sdk.adaptive.dao.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.tencent.belnonor.sdk.adaptive.core.UtilsDao;

/**
 * UtilsDao / VIVO_Y13L
 * 内容：重写UtilsDao，匹配VIVO Y13L
 */
public class VIVO_Y13L_UtilsDao extends UtilsDao{
	@Override
	public Cursor getSimCursor(ContentResolver cr, String order) {
		return cr.query(Uri.parse("content://iccmsim/adn/"), null, null, null, order);
	}

	@Override
	public Cursor getSubSimCursor(ContentResolver cr,String[] projection, int slotid, String order) {
		// slotid and projection are ignored, so every sub-SIM request returns the full adn_sub2
		// table, while getSimCursor above covers the other table.
		return cr.query(Uri.parse("content://iccmsim/adn_sub2/"), null, null, null, order);
	}

	protected VIVO_Y13L_UtilsDao() {
		super(null);
	}
}
