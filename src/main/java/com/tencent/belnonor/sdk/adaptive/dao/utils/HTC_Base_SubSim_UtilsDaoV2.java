/*
 * Reads SIM phonebook contacts on dual-SIM devices by looking up subscription rows in the
 * telephony siminfo provider. getSIMId counts the rows whose sim_id is 0 or 1. When that count is
 * exactly 2, getSubId maps slot 0 or 1 to that row's _id, and the phonebook URI ends with that id.
 * Otherwise getSimCursor falls back to the plain icc phonebook URI and getSubSimCursor returns
 * null.
 */
package com.tencent.belnonor.sdk.adaptive.dao.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.tencent.belnonor.sdk.adaptive.core.UtilsDao;

import java.util.ArrayList;
import java.util.List;

/**
 * HTC基类适配
 */
public class HTC_Base_SubSim_UtilsDaoV2 extends UtilsDao {
	
	public HTC_Base_SubSim_UtilsDaoV2(Context context) {
		super(context);
	}
	
	/**
	 * 获取sub_id，失败返回-1
	 * 
	 * @param slotId
	 * @param context
	 */
	public static int getSubId(int slotId, Context context) {
		// Stays -1 when the query throws, returns a null cursor, or finds no row for the slot.
		int ret = -1;

		String[] projection = { "_id", "sim_id" };
		String selection = "sim_id = ?";
		Cursor cursor = null;
		Uri simUri = Uri.parse("content://telephony/siminfo");
		ContentResolver contentResolver = context.getContentResolver();

		try {
			cursor = contentResolver.query(simUri, projection, selection,
					new String[] { String.valueOf(slotId) }, null);

			if (cursor != null) {
				// Only the first matching row is used, so for slot 1 whose row has _id 3 the
				// result is 3.
				if (cursor.moveToFirst()) {
					int idx = cursor.getColumnIndex("_id");
					ret = cursor.getInt(idx);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return ret;
	}

	/**
	 * 获取sim_id为0或1的SIM卡数量，失败返回-1
	 * 
	 * @param context
	 */
	public static int getSIMId(Context context) {
		// Stays -1 if the query throws or yields a null cursor; an empty table gives 0.
		int ret = -1;
		String simStr = "sim_id";
		Uri simUri = Uri.parse("content://telephony/siminfo");
		List<Integer> simIds = new ArrayList<Integer>();
		ContentResolver contentResolver = context.getContentResolver();
		Cursor cursor = null;

		try {
			cursor = contentResolver.query(simUri, new String[] { simStr },
					null, null, null);

			if (cursor != null) {
				while (cursor != null && cursor.moveToNext()) {
					int idx = cursor.getColumnIndex(simStr);
					int ssn = cursor.getInt(idx);

					// Rows with any other sim_id are not counted, so rows with ids 0, 1 and 5 give
					// a count of 2.
					if (ssn == 0 || ssn == 1) {
						idx = cursor.getColumnIndex(simStr);
						ssn = cursor.getInt(idx);
						simIds.add(ssn);
					}
				}

				ret = simIds.size();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return ret;
	}

	/**
	 * 获取双卡中的第二个sim卡联系人，非双卡时返回null
	 */
	@Override
	public Cursor getSubSimCursor(ContentResolver contentResolver,
			String[] projection, int id, String orderBy) {
		Cursor cursor = null;
		// A count other than 2, including the -1 failure value, leaves the cursor null.
		if (getSIMId(context) == 2) {
			Uri uri = Uri.parse("content://icc/phonebook/subId/"
					+ getSubId(1, context));
			cursor = contentResolver.query(uri, null, null, null, orderBy);
		}
		return cursor;
	}
	
	/**
	 * 获取sim卡联系人，双卡情况返回第一个sim卡联系人
	 */
	@Override
	public Cursor getSimCursor(ContentResolver contentResolver, String order){
		Cursor cursor;
		// If getSubId fails and returns -1, the URI ends in /subId/-1.
		if (getSIMId(context) == 2) {
			Uri uri = Uri.parse("content://icc/phonebook/subId/"
					+ getSubId(0, context));
			cursor = contentResolver.query(uri,
					null, null, null, order);
		} else {
			Uri uri = Uri.parse("content://icc/phonebook");
			cursor = contentResolver.query(uri,
					null, null, null, order);
		}
		return cursor;
	}
}
