/*
 * Creates and migrates the obterel_apppackage_info table that AppPackageDb uses. A new database
 * gets the full table, including APPNAME and LOGO; a database at version 1 gets those two columns
 * added when it is opened at version 2.
 */
package obterel.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.wscl.wslib.platform.FileLog;

public class AppPackageDbHelper extends SQLiteOpenHelper {
	private static final String TAG = "b";

	public AppPackageDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		FileLog.logInfo(TAG, "onCreate");
		try {
			// Errors while creating the table are only printed, so onCreate itself does not fail.
			db.execSQL("CREATE TABLE IF NOT EXISTS obterel_apppackage_info (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "DEEPLINK VARCHAR(1500),FROMTIME INTEGER,ENDTIME INTEGER,INSTALLTIME  INTEGER,DETAIL VARCHAR(1500),H5  VARCHAR(2000),"
					+ "PKG VARCHAR(200),VERSIONNAME VARCHAR(200),VERSIONCODE INTEGER,APPNAME VARCHAR(200),LOGO VARCHAR(1500))");
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The only upgrade step is from version 1. It runs outside any try, so a failing ALTER
		// reaches getWritableDatabase and is caught in AppPackageDb.open.
		if (oldVersion < 2) {
			db.execSQL("ALTER TABLE obterel_apppackage_info ADD APPNAME VARCHAR(200)");
			db.execSQL("ALTER TABLE obterel_apppackage_info ADD LOGO VARCHAR(1500)");
		}
	}
}
