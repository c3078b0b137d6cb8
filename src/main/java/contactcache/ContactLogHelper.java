/*
 * Creates the single ctdetb table that ContactLogStore reads and writes, and deletes the database
 * file at ContactLogStore's current path on request. Upgrades leave the schema as it is, and a
 * failed create is only logged.
 */
package contactcache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.wscl.wslib.platform.FileLog;

public class ContactLogHelper extends SQLiteOpenHelper {
	
	private static final String TAG = "b";
	

	public ContactLogHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {

		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		FileLog.logInfo(TAG, "onCreate");
		try {
			db.execSQL("CREATE TABLE IF NOT EXISTS ctdetb (_id INTEGER PRIMARY KEY AUTOINCREMENT,rwi VARCHAR(100),time INTEGER,content BLOB,extend VARCHAR(2000))");
		} catch (Exception e) {
			FileLog.logError(TAG, "onCreate(), " + e.toString());
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		FileLog.logInfo(TAG, "onUpgrade");
		
	}
	
	/**
	 * Deletes by the static path in ContactLogStore, not by this helper's own name, so it removes
	 * whatever file that path names at the moment of the call.
	 */
	public boolean removeDatabase(Context context) {
		return context.deleteDatabase(ContactLogStore.dbPath);
	}
}
