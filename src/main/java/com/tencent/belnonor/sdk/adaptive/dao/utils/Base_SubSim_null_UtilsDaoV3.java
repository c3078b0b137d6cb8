/*
 * Reports no second card by always returning null from the second-card cursor request, without
 * querying the resolver.
 */
package com.tencent.belnonor.sdk.adaptive.dao.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.tencent.belnonor.sdk.adaptive.core.UtilsDao;

public class Base_SubSim_null_UtilsDaoV3 extends UtilsDao {

	public Base_SubSim_null_UtilsDaoV3(Context context){
		super(context);
	}
	
	@Override
	public Cursor getSubSimCursor(ContentResolver cr, String[] projection,
			int position, String sortOrder) {
		// All arguments are ignored, and a caller of this override gets no cursor.
		return null;
	}

}
