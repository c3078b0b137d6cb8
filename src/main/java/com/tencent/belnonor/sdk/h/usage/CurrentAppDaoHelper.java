/*
 * Creates the currentapps table for currentapp.db at schema version 1 and deletes that file on
 * request. onCreate swallows SQL errors, so a failed creation only shows when CurrentAppDao's
 * probe query fails; onUpgrade only logs.
 */
package com.tencent.belnonor.sdk.h.usage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.wscl.wslib.platform.Logger;

/**
 * 
 * 当前应用记录数据库
 */
public class CurrentAppDaoHelper extends SQLiteOpenHelper {
	private static final String TAG = "CurrentAppDaoHelper";

	public CurrentAppDaoHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Logger.i(TAG, "onCreate");
		try {
			db.execSQL("CREATE TABLE IF NOT EXISTS currentapps ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "packagename VARCHAR(500)," + "cert VARCHAR(500),"
					+ "times INTEGER,"
					+ "extend VARCHAR(500)" + ")");
		} catch (Exception e) {
			Logger.e(TAG, "onCreate(), " + e.toString());
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logger.i(TAG, "onUpgrade");
	}

	/**
	 * Returns Context.deleteDatabase's result, true only if the file was there and was removed.
	 */
	public boolean deleteDb(Context context) {
		if (context.deleteDatabase("currentapp.db")) {
			return true;
		}
		return false;
	}
}
