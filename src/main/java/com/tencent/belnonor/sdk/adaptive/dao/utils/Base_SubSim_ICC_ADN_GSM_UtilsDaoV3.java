package com.tencent.belnonor.sdk.adaptive.dao.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.tencent.belnonor.sdk.adaptive.core.UtilsDao;

public class Base_SubSim_ICC_ADN_GSM_UtilsDaoV3 extends UtilsDao {

	public Base_SubSim_ICC_ADN_GSM_UtilsDaoV3(Context context){
		super(context);
	}
	
	@Override
	public Cursor getSimCursor(ContentResolver cr, String sortOrder) {
		return cr.query(Uri.parse("content://icc/adn/cdma"), null, null, null,
				sortOrder);
	}
	
	@Override
	public Cursor getSubSimCursor(ContentResolver cr, String[] projection,
			int position, String sortOrder) {
		// The projection and position arguments are ignored.
		return cr.query(Uri.parse("content://icc/adn/gsm"), null, null,
				null, sortOrder);
	}

}
