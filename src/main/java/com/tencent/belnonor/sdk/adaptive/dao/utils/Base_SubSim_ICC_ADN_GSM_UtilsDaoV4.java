package com.tencent.belnonor.sdk.adaptive.dao.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.tencent.belnonor.sdk.adaptive.core.UtilsDao;

import java.util.ArrayList;
import java.util.List;

public class Base_SubSim_ICC_ADN_GSM_UtilsDaoV4 extends UtilsDao {

	public Base_SubSim_ICC_ADN_GSM_UtilsDaoV4(Context context) {
		super(context);
	}

	// Counts siminfo rows with slot 0 or 1; -1 if the query fails
	public static int getSIMId(Context context) {
		// The result stays -1 if the query throws or yields a null cursor.
		int iResult = -1;
		Uri uri = Uri.parse("content://telephony/siminfo");
		List<Integer> simCardIds = new ArrayList<Integer>();
		Cursor cursor = null;
		ContentResolver cr = context.getContentResolver();
		try {
			cursor = cr
					.query(uri, new String[] { "slot" }, null, null, null);
			if (cursor != null) {
				try {
					// Duplicate slot values each count, so slots 1, 1 and 0 give 3.
					while (cursor.moveToNext()) {
						int slot = cursor.getInt(cursor.getColumnIndex("slot"));

						if (slot == 0 || slot == 1) {
							simCardIds.add(cursor.getInt(cursor
									.getColumnIndex("slot")));
						}
					}
					iResult = simCardIds.size();
				} finally {
					cursor.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return iResult;
	}

	@Override
	public Cursor getSimCursor(ContentResolver cr, String sortOrder) {
		// A count of 2 selects the cdma path; 1, 3 or -1 select the plain adn path.
		int iResult = getSIMId(context);

		if (iResult == 2) {
			return cr.query(Uri.parse("content://icc/adn/cdma"), null, null,
					null, sortOrder);
		} else {
			// This fallback also covers the -1 failure value.
			return cr.query(Uri.parse("content://icc/adn"), null, null, null,
					sortOrder);
		}
	}

	@Override
	public Cursor getSubSimCursor(ContentResolver cr, String[] projection,
			int position, String sortOrder) {
		if (getSIMId(context) == 2) {
			return cr.query(Uri.parse("content://icc/adn/gsm"), null,
					null,
					null, sortOrder);
		} else {
			// For any count other than 2, callers receive null instead of a cursor.
			return null;
		}

	}

}
