/*
 * Addresses each card by a slot number built into the ICC path. The primary cursor reads slot 0's
 * adn table and the secondary reads slot 1's, with no slot count or subscription lookup first.
 */
package com.tencent.belnonor.sdk.adaptive.dao.sim;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.tencent.belnonor.sdk.adaptive.core.UtilsDao;

public class SlotUriSimDao extends UtilsDao{
	public SlotUriSimDao(Context context) {
		super(context);
	}

	@Override
	public Cursor getSimCursor(ContentResolver resolver, String projection) {
		// Null projection and selection return every column and row the provider holds.
		return resolver.query(Uri.parse("content://icc/0/adn"), null, null, null, projection);
	}
	
	@Override
	public Cursor getSubSimCursor(ContentResolver resolver, String[] projection,int substitutionSequenceNumber,String projection2){
		return resolver.query(Uri.parse("content://icc/1/adn"), null, null, null, projection2);
	}
}
