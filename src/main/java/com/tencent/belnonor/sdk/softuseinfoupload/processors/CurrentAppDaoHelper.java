/*
 * Creates the currentapps table the first time the database file is opened and can delete that
 * file. CurrentAppDao uses it both to open the database and to rebuild it.
 */
package com.tencent.belnonor.sdk.softuseinfoupload.processors;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.wscl.wslib.platform.FileLog;

public class CurrentAppDaoHelper extends SQLiteOpenHelper {
	private static final String TAG = "CurrentAppDaoHelper";

	public CurrentAppDaoHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		FileLog.logInfo(TAG, "onCreate");
		try {
			// Column names must match the ones CurrentAppDao queries; _id values come from
			// AUTOINCREMENT.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + "currentapps" + " (_id"
					+ " INTEGER PRIMARY KEY AUTOINCREMENT," + "packagename" + " VARCHAR(500),"
					+ "cert" + " VARCHAR(500)," + "times" + " INTEGER,"
					+ "extend" + " VARCHAR(500)" + ")");
		} catch (Exception ex) {
			FileLog.logError(TAG, "onCreate(), " + ex.toString());
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		FileLog.logInfo(TAG, "onUpgrade");
	}

	public boolean deleteDatabaseFile(Context context) {
		// Returns whether the file was deleted; the helper should be closed first.
		return context.deleteDatabase("currentapp.db");
	}
}
