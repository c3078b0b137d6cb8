/*
 * Reads the secondary SIM from the ICC sim phonebook path with no slot check. Null projection and
 * selection ask the provider for all columns and rows.
 */
package com.tencent.belnonor.sdk.adaptive.dao.sim;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.tencent.belnonor.sdk.adaptive.core.UtilsDao;

public class SimPhonebookDao extends UtilsDao{
	public SimPhonebookDao(Context context) {
		super(context);
	}

	@Override
	public Cursor getSubSimCursor(ContentResolver resolver, String[] projection,int substitutionSequenceNumber,String projection2){
		return resolver.query(Uri.parse("content://icc/sim/phonebook"), null, null, null, projection2);
	}
}
