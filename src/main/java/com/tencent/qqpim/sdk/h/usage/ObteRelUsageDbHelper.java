/*
 * Creates and migrates the SQLite table obterel_usage_info, where each row holds one usage report:
 * type and source codes, app name, package, version name and code, certificate MD5, a recommend
 * flag, extend text, a fail flag, file size and URL. SQLiteOpenHelper calls onCreate for a new
 * file and onUpgrade when the stored version is lower than the one requested. onUpgrade adds the
 * columns a version 1 table lacks and then runs onCreate. deleteUsageDatabase removes the whole
 * database file.
 */
package com.tencent.qqpim.sdk.h.usage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.wscl.wslib.platform.Logger;

/**
 * Owns the schema of obterel_usage_info. deleteUsageDatabase uses the fixed file name
 * "softboxusagelog.db", so the name passed here must be that same one.
 */
public class ObteRelUsageDbHelper extends SQLiteOpenHelper {

	public ObteRelUsageDbHelper(Context context,
			String name,
			SQLiteDatabase.CursorFactory factory,
			int version) {

		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Logger.i("SofBoxUsageDaoHelper", "onCreate");
		// SQL errors are logged and swallowed, so opening still succeeds without the table; the
		// DAO's column probe then catches the gap and rebuilds the file.
		try {

			StringBuilder sb = new StringBuilder();
			sb.append("CREATE TABLE IF NOT EXISTS ");
			sb.append("obterel_usage_info");

			sb.append(" (");
			sb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT");
			sb.append(",");
			sb.append("type INTEGER");
			sb.append(",");
			sb.append("sourcetype INTEGER");
			sb.append(",");
			sb.append("appname VARCHAR(100)");
			sb.append(",");
			sb.append("packagename VARCHAR(100)");
			sb.append(",");
			sb.append("versionname VARCHAR(100)");
			sb.append(",");
			sb.append("versioncode INTEGER");
			sb.append(",");
			sb.append("certmd5 VARCHAR(100)");
			sb.append(",");
			sb.append("isrecommend INTEGER");
			sb.append(",");
			sb.append("extend VARCHAR(500)");
			sb.append(",");
			sb.append("fail INTEGER");
			sb.append(",");
			sb.append("filesize INTEGER");
			sb.append(",");
			sb.append("url VARCHAR(500)");
			sb.append(")");
			db.execSQL(sb.toString());

		} catch (Exception e) {
			Logger.e("SofBoxUsageDaoHelper", "onCreate(), " + e.toString());
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logger.i("SofBoxUsageDaoHelper", "onUpgrade");
		try {
			/*
			 * version 2 adds the fail, filesize and url columns
			 */
			if (oldVersion < 2) {
				db.execSQL("ALTER TABLE obterel_usage_info ADD fail INTEGER");
				db.execSQL("ALTER TABLE obterel_usage_info ADD filesize INTEGER");
				db.execSQL("ALTER TABLE obterel_usage_info ADD url VARCHAR(500)");
			}

			// Because of IF NOT EXISTS, this leaves an existing table untouched and builds the
			// full schema only when the table is absent.
			onCreate(db);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean deleteUsageDatabase(Context context) {
		// Context.deleteDatabase returns true only when a file was removed; it uses this fixed
		// name, not the name given to the constructor.
		return context.deleteDatabase("softboxusagelog.db");
	}

}
