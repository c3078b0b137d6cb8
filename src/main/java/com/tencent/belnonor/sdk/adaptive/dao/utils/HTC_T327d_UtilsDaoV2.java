package com.tencent.belnonor.sdk.adaptive.dao.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.tencent.belnonor.sdk.adaptive.core.UtilsDao;

/**
 * UtilsDao / HTC_T327d
 * 内容：重写UtilsDao，匹配HTC_T327d
 */
public class HTC_T327d_UtilsDaoV2 extends UtilsDao{
	@Override
	public Cursor getSubSimCursor(ContentResolver cr, String[] projection, int slotid, String order) {
		// No projection or filter is passed, so all phonebook rows come back; slotid and
		// projection are ignored.
		return cr.query(Uri.parse("content://icc/sim/phonebook"), null, null, null, order);
	}

	protected HTC_T327d_UtilsDaoV2() {
		super(null);
	}
}
