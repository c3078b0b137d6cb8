package com.tencent.belnonor.sdk.adaptive.dao.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.tencent.belnonor.sdk.adaptive.core.UtilsDao;

public class Coolpad_8712_UtilsDaoV2 extends UtilsDao {

	public Coolpad_8712_UtilsDaoV2(Context context){
		super(context);
	}
	
	@Override
	public Cursor getSimCursor(ContentResolver cr ,String sortOrder) {
		return cr.query(Uri.parse("content://icc/0/adn"), null, null,
				null, sortOrder);
	}

	@Override
	public Cursor getSubSimCursor(ContentResolver cr, String[] projection,
			int position, String sortOrder) {
		// The index 1 is fixed, so position and projection have no effect.
		return cr.query(Uri.parse("content://icc/1/adn"), null,
				null, null, sortOrder);
	}

}
