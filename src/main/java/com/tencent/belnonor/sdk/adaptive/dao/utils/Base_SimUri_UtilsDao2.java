package com.tencent.belnonor.sdk.adaptive.dao.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.tencent.belnonor.sdk.adaptive.core.UtilsDao;

public class Base_SimUri_UtilsDao2 extends UtilsDao {

	public Base_SimUri_UtilsDao2(Context context){
		super(context);
	}
	
	@Override
	public Cursor getSimCursor(ContentResolver cr, String sortOrder) {
		// The resolver's result is returned as is and may be null.
		return cr.query(Uri.parse("content://icc/adn/adn_all"), null, null,
				null, sortOrder);
	}

}
