/*
 * Chooses subscription-specific ICC phonebook URIs from the sim_id and _id columns of the
 * telephony siminfo table. Three static helpers each run their own query. countSimSlots counts
 * rows with sim_id 0 or 1, findSimSlot returns the first such sim_id, and getSubIdBySlot maps a
 * sim_id to its _id. The primary cursor uses sim_id 0 when two rows are counted, sim_id 1 when
 * that is the first one found, and the plain phonebook path otherwise. The secondary cursor needs
 * exactly two counted rows.
 */
package com.tencent.belnonor.sdk.adaptive.dao.sim;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.tencent.belnonor.sdk.adaptive.core.UtilsDao;

import java.util.ArrayList;
import java.util.List;

public class SubIdSimDao2 extends UtilsDao {
	public SubIdSimDao2(Context context) {
		super(context);
	}

	public static int getSubIdBySlot(int slot, Context context) {
		int subId = -1;
		Cursor cursor = null;
		try {
			Uri uri = Uri.parse("content://telephony/siminfo");
			ContentResolver contentResolver = context.getContentResolver();
			cursor = contentResolver.query(uri, new String[]{"_id", "sim_id"}, "sim_id = ?", new String[]{String.valueOf(slot)}, null);
			// Only the first row matching the sim_id is read. The value stays -1 when none matches
			// or the query fails.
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
			while (cursor.moveToNext()) {
				// Duplicate values each count, so rows with sim_id 0 and 0 also give 2 and select
				// the two-card paths.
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

	public static int findSimSlot(Context context) {
		int result = -1;
		Cursor cursor = null;
		try {
			Uri uri = Uri.parse("content://telephony/siminfo");
			ContentResolver contentResolver = context.getContentResolver();
			cursor = contentResolver.query(uri, new String[]{"sim_id"}, null, null, null);
			if (cursor == null) {
				return -1;
			}
			// Returns at the first row whose sim_id is 0 or 1, so a table listing 1 before 0
			// yields 1. A result of -1 means no such row or a failed query.
			while (cursor.moveToNext()) {
				int subId = cursor.getInt(cursor.getColumnIndex("sim_id"));
				if((subId == 0) || (subId == 1)){
					return subId;
				}
			}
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
		if(countSimSlots(this.context)==2){
			uri = "content://icc/phonebook/subId/" + getSubIdBySlot(0, this.context);
		}else{
			// Reached when the count is 0, 1, 3 or more, or -1. A lone row with sim_id 1 makes the
			// primary cursor read that card's subscription path instead of the plain one.
			int slot = findSimSlot(this.context);
			if(slot==1){
				uri = "content://icc/phonebook/subId/" + getSubIdBySlot(1, this.context);
			}else{
				uri = "content://icc/phonebook";
			}
		}
		return resolver.query(Uri.parse(uri), null, null, null, projection);
	}
	
	@Override
	public Cursor getSubSimCursor(ContentResolver resolver, String[] projection,int substitutionSequenceNumber,String projection2){
		// Without exactly two counted rows there is no secondary cursor, even when findSimSlot
		// would report one card.
		if (countSimSlots(this.context) != 2) {
			return null;
		}
		return resolver.query(Uri.parse("content://icc/phonebook/subId/"+getSubIdBySlot(1, this.context)), null, null, null, projection2);
    }
}
