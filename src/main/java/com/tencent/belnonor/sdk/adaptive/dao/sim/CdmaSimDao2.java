/*
 * Picks which SIM phonebook content URI to query from the number of slots counted in the telephony
 * siminfo table. When exactly two slots are counted, the primary cursor reads the cdma variant of
 * the ICC adn path and the secondary cursor reads the gsm variant. Otherwise the primary cursor
 * uses the plain adn path and the secondary returns null. Both cursor methods call countSimSlots
 * first, so each query also costs a siminfo lookup.
 */
package com.tencent.belnonor.sdk.adaptive.dao.sim;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.tencent.belnonor.sdk.adaptive.core.UtilsDao;

import java.util.ArrayList;
import java.util.List;

public class CdmaSimDao2 extends UtilsDao {
	public CdmaSimDao2(Context context) {
		super(context);
	}

	@Override
	public Cursor getSimCursor(ContentResolver resolver, String projection) {
		String uri = "content://icc/adn";
		// A failed count (-1) also keeps the plain adn path.
		if (countSimSlots(this.context) == 2) {
			uri = "content://icc/adn/cdma";
		}
		return resolver.query(Uri.parse(uri), null, null, null, projection);
	}
	
	@Override
	public Cursor getSubSimCursor(ContentResolver resolver, String[] projection,
			int substitutionSequenceNumber, String projection2) {
		// Any count other than 2, including -1 on failure, yields null, so callers must handle a
		// missing secondary cursor.
		if (countSimSlots(this.context) != 2) {
			return null;
		}
		return resolver.query(Uri.parse("content://icc/adn/gsm"), null, null,
				null, projection2);
	}
	
	/**
	 * 返回当前手机可用的卡的数量，返回值-1为获取错误
	 */
	public static int countSimSlots(Context context) {
		// Stays -1 if the query throws, which keeps a failure apart from zero counted slots.
		int result = -1;
    	Cursor cursor = null;
		try {
	    	Uri uri = Uri.parse("content://telephony/siminfo");
	    	List<Integer> usesimid = new ArrayList<Integer>();
			ContentResolver contentResolver = context.getContentResolver();
			cursor = contentResolver.query(uri, new String[]{"slot"}, null, null, null);
			if (cursor == null) {
				return -1;
			}
			while (cursor.moveToNext()) {
				// Only rows whose slot is 0 or 1 reach the add, and duplicates are counted, so
				// rows with slot 0, 1 and -1 give 2.
				if (cursor.getInt(cursor.getColumnIndex("slot")) != 0)
					if (cursor.getInt(cursor.getColumnIndex("slot")) != 1)
						continue;
				usesimid.add(cursor.getInt(cursor
						.getColumnIndex("slot")));
			}
			result = usesimid.size();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing in finally releases the cursor whether the loop finishes or throws.
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
    }

	
}
