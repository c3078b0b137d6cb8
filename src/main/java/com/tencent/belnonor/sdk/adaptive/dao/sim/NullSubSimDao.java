/*
 * Turns off secondary SIM reading: getSubSimCursor returns null whatever resolver, projection,
 * slot or sort order it is given.
 */
package com.tencent.belnonor.sdk.adaptive.dao.sim;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.tencent.belnonor.sdk.adaptive.core.UtilsDao;

public class NullSubSimDao extends UtilsDao{

	public NullSubSimDao(Context context) {
		super(context);
	}

	@Override
	public Cursor getSubSimCursor(ContentResolver resolver, String[] projection, int slot,
			String sortOrder){
		return null;
	}
}
