/*
 * Opens the SQLite database for report rows and, when the file is new, creates one table with an
 * autoincrement _id plus POSITIONID, CONTEXT, REPORTTYPE and DISPLAYPOS columns; MazuReportStore
 * builds it, probes the table and calls deleteDatabase to start over.
 */
package app.news.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MazuReportDbHelper extends SQLiteOpenHelper {

	public MazuReportDbHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Errors are only printed, so the file can exist without the table; the store's probe
		// query then fails and the file is deleted and opened again.
		try {
			db.execSQL(new StringBuilder()
					.append("CREATE TABLE IF NOT EXISTS ").append(NewsDbSchema.getMazureTableName()).append(" (").append("_id INTEGER PRIMARY KEY AUTOINCREMENT,")
					.append("POSITIONID").append(" INTEGER,").append("CONTEXT")
					.append(" VARCHAR(1000),").append("REPORTTYPE")
					.append(" INTEGER,").append("DISPLAYPOS")
					.append(" INTEGER").append(")").toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing, so opening with a higher version keeps the existing table as it is.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int upgradeFrom, int upgradeTo) {
	}

	/**
	 * Always deletes the file named newsmazure, whatever name this helper was built with.
	 */
	public boolean deleteDatabase(Context context) {
		return context.deleteDatabase("newsmazure");
	}
}
