package com.tencent.belnonor.sdk.adaptive.dao.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.tencent.belnonor.sdk.adaptive.core.UtilsDao;

public class Base3_SubSimUri_UtilsDao2 extends UtilsDao {
	
	public Base3_SubSimUri_UtilsDao2(Context context){
		super(context);
	}
	
	@Override
	public Cursor getSubSimCursor(ContentResolver cr, String[] projection,
			int position, String sortOrder) {
		// The projection and position arguments have no effect on this query.
		return cr.query(Uri.parse("content://icc/adn_sub2"), null,
				null, null, sortOrder);
	}

}
