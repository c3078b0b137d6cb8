package com.tencent.belnonor.sdk.adaptive.dao.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.tencent.belnonor.sdk.adaptive.core.UtilsDao;

public class Base2_SubsimUri_UtilsDao extends UtilsDao {

	public Base2_SubsimUri_UtilsDao(Context context){
		super(context);
	}
	
	@Override
	public Cursor getSubSimCursor(ContentResolver cr, String[] projection,
			int position, String sortOrder) {
		// The projection and position parameters are not used by this override.
		return cr.query(Uri.parse("content://icc1/adn"), null, null,
				null, sortOrder);
	}

}
