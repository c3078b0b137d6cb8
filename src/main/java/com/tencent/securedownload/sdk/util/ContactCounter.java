/*
 * Counts the device's address-book contacts by querying raw contacts for their ID column only and
 * taking the cursor's row count.
 */
package com.tencent.securedownload.sdk.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.provider.ContactsContract.RawContacts;

import com.tencent.wscl.wslib.platform.Logger;

public class ContactCounter {

	/**
	 * 获取通讯录联系人个数
	 * @return 个数
	 */
	public static int queryContactCount(final Context context) {
		Logger.i("ContactUtil", "queryNumber start");

		Cursor cursor = null;
		int number = 0;
		try {
			cursor = queryRawContacts(context);
			if (null != cursor) {
				number = cursor.getCount();
			}
		}
		catch (SQLiteException ex) {
			// A database error gives -1 and any other failure gives 0; the finally block still
			// closes the cursor in both cases.
			return -1;
		}
		catch (Throwable t) {
			Logger.e("ContactUtil", "queryNumber Throwable " + t.getMessage());
		}
		finally {
			if (null != cursor) {
				try {
					cursor.close();
				}
				catch (Throwable t) {
					Logger.e("ContactUtil", t.getMessage());
				}
			}
		}
		Logger.i("ContactUtil", "queryNumber end" + number);
		return number;
	}

	private static Cursor queryRawContacts(final Context context) {		
		return context.getContentResolver().query(RawContacts.CONTENT_URI, 
					new String[] { RawContacts._ID }, getContactSelection(), 
					null, null);
	}

	/**
	 * Keeps rows not flagged deleted whose account_name is null or is neither 'SIM' nor 'UIM', so
	 * entries under those two account names are not counted.
	 */
	private static String getContactSelection() {
		return RawContacts.DELETED + " = 0" +
				" AND (" + "account_name" + " is null or (" +
							"account_name" + " <> 'SIM' AND " +
							"account_name" + " <> 'UIM'))";
	}

}
