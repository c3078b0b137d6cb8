/*
 * Opens the news database, creates the read-titles table when the database is first created, and
 * hands version upgrades to NewsDbSchema.upgradeTables.
 */
package app.news.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class NewsDbHelper extends SQLiteOpenHelper {

    private static final String TAG = "c";

    public NewsDbHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, databaseName, factory, version);
	}
    
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Errors while creating the table are printed and swallowed, so onCreate finishes even
		// without the table; ReadLogStore.openDatabase runs the same CREATE TABLE IF NOT EXISTS
		// afterwards.
		try {
            String creattablesql = "CREATE TABLE IF NOT EXISTS " + NewsDbSchema.getReadTableName() +
                    " (_id INTEGER PRIMARY KEY AUTOINCREMENT,TITLE VARCHAR(200),POSITIONID INTEGER)";
            db.execSQL(creattablesql);
        } catch (Throwable t) {
            t.printStackTrace();
        }
	}

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        NewsDbSchema.upgradeTables(db, oldVersion, newVersion);
    }
}
