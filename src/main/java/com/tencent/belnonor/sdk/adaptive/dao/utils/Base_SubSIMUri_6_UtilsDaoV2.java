package com.tencent.belnonor.sdk.adaptive.dao.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.tencent.belnonor.sdk.adaptive.core.UtilsDao;

public class Base_SubSIMUri_6_UtilsDaoV2 extends UtilsDao {

	public Base_SubSIMUri_6_UtilsDaoV2(Context context) {
		super(context);
	}

	@Override
	public Cursor getSimCursor(ContentResolver cr, String sortOrder) {
		return cr.query(Uri.parse("content://icc/adn/subId/0"), null, null, null, sortOrder);
	}

	@Override
	public Cursor getSubSimCursor(ContentResolver cr, String[] projection,
			int position, String sortOrder) {
		// The id 1 is hard-coded, so position and projection are ignored.
		return cr.query(Uri.parse("content://icc/adn/subId/1"), null, null,
				null, sortOrder);
	}

}
