/*
 * Reads SIM phonebooks by subscription id, taken from the sim_id and _id columns of the telephony
 * siminfo table. countSimSlots counts rows whose sim_id is 0 or 1, and getSubIdBySlot maps a
 * sim_id to that row's _id. With exactly two counted rows, the primary cursor uses the subId path
 * for sim_id 0 and the secondary uses the one for sim_id 1. Otherwise the primary falls back to
 * the plain ICC phonebook path and the secondary returns null.
 */
package com.tencent.belnonor.sdk.adaptive.dao.sim;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.tencent.belnonor.sdk.adaptive.core.UtilsDao;

import java.util.ArrayList;
import java.util.List;

public class SubIdPhonebookDao extends UtilsDao {
	
	public SubIdPhonebookDao(Context context) {
		super(context);
	}

	public static int getSubIdBySlot(int slot, Context context) {
		// Stays -1 when no row matches, the cursor is null or the query throws. Callers append it
		// unchecked, giving a subId/-1 path.
		int subId = -1;
		Cursor cursor = null;
		try {
			Uri uri = Uri.parse("content://telephony/siminfo");
			ContentResolver contentResolver = context.getContentResolver();
			cursor = contentResolver.query(uri, new String[]{"_id", "sim_id"}, "sim_id = ?", new String[]{String.valueOf(slot)}, null);
			// When several rows share the sim_id, only the first one's _id is used.
			if(cursor != null && cursor.moveToFirst()){
				subId = cursor.getInt(cursor.getColumnIndex("_id"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return subId;
	}
	
	public static int countSimSlots(Context context) {
		int result = -1;
		Cursor cursor = null;
		try {
			Uri uri = Uri.parse("content://telephony/siminfo");
			List<Integer> usesimid = new ArrayList<Integer>();
			ContentResolver contentResolver = context.getContentResolver();
			cursor = contentResolver.query(uri, new String[]{"sim_id"}, null, null, null);
			if (cursor == null) {
				return -1;
			}
			// Rows with sim_id 0, 1 and -1 count as 2, because the nested checks skip any value
			// other than 0 or 1.
			while (cursor.moveToNext()) {
				if (cursor.getInt(cursor.getColumnIndex("sim_id")) != 0)
					if (cursor.getInt(cursor.getColumnIndex("sim_id")) != 1)
						continue;
				usesimid.add(cursor.getInt(cursor
						.getColumnIndex("sim_id")));
			}
			result = usesimid.size();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	@Override
	public Cursor getSimCursor(ContentResolver resolver, String projection) {
		String uri;
		// Each call runs two separate siminfo queries: one to count and one to resolve the
		// subscription id.
		if(countSimSlots(this.context)==2){
			uri = "content://icc/phonebook/subId/" + getSubIdBySlot(0, this.context);
		}else{
			uri = "content://icc/phonebook";
		}
		return resolver.query(Uri.parse(uri), null, null, null, projection);
	}
	
	@Override
	public Cursor getSubSimCursor(ContentResolver resolver, String[] projection,int substitutionSequenceNumber,String projection2){
		// A count of 0, 1, 3 or more, or -1 on failure, all yield null.
		if (countSimSlots(this.context) != 2) {
			return null;
		}
		return resolver.query(Uri.parse("content://icc/phonebook/subId/"+getSubIdBySlot(1, this.context)), null, null, null, projection2);
    }
}
