/*
 * Uses two fixed ICC phonebook paths, sim for the primary cursor and subsim for the secondary,
 * with no slot counting or subscription lookup. Null projection and selection ask the provider for
 * every column and row.
 */
package com.tencent.belnonor.sdk.adaptive.dao.sim;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.tencent.belnonor.sdk.adaptive.core.UtilsDao;

public class SubSimPhonebookDao  extends UtilsDao{
	public SubSimPhonebookDao(Context context) {
		super(context);
	}

	@Override
	public Cursor getSimCursor(ContentResolver resolver, String projection) {
		return resolver.query(Uri.parse("content://icc/sim/phonebook"), null, null, null, projection);
	}
	
	@Override
	public Cursor getSubSimCursor(ContentResolver resolver, String[] projection,int substitutionSequenceNumber,String projection2){
		return resolver.query(Uri.parse("content://icc/subsim/phonebook"), null, null, null, projection2);
	}
}
