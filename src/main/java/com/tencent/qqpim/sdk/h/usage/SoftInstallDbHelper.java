/*
 * Creates and migrates the soft_install_info table of install records. Each record holds the
 * package, version name and code, file path, source and recommend type codes, install type, extend
 * text, position, template, origin code and topic id. A new file gets the full schema from
 * onCreate; onUpgrade adds the columns each later version introduced and then runs onCreate.
 * deleteInstallDatabase removes the whole file by its fixed name.
 */
package com.tencent.qqpim.sdk.h.usage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.wscl.wslib.platform.Logger;

public class SoftInstallDbHelper extends SQLiteOpenHelper {

	public SoftInstallDbHelper(Context context,
			String name,
			SQLiteDatabase.CursorFactory factory,
			int version) {

		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Logger.i("SoftInstallReportDaoHelper", "onCreate");
		// Errors are logged and swallowed, so the open still succeeds and the DAO's column probe
		// decides whether to rebuild the file.
		try {

			StringBuilder sb = new StringBuilder();
			sb.append("CREATE TABLE IF NOT EXISTS ");
			sb.append("soft_install_info");

			sb.append(" (");
			sb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT");
			sb.append(",");
			sb.append("packagename VARCHAR(150)");
			sb.append(",");
			sb.append("versionname VARCHAR(150)");
			sb.append(",");
			sb.append("versioncode INTEGER");
			sb.append(",");
			sb.append("filepath VARCHAR(1000)");
			sb.append(",");
			sb.append("softsrctype INTEGER");
			sb.append(",");
			sb.append("recomendtype INTEGER");
            sb.append(",");
            sb.append("install_type INTEGER");
            sb.append(",");
            sb.append("extend VARCHAR(1000)");
            sb.append(",");
            sb.append("position INTEGER");
            sb.append(",");
            sb.append("template INTEGER");
            sb.append(",");
            sb.append("source INTEGER");
            sb.append(",");
            sb.append("topicid VARCHAR(300)");
			sb.append(")");
			db.execSQL(sb.toString());

		} catch (Exception e) {
			Logger.e("SoftInstallReportDaoHelper", "onCreate(), " + e.toString());
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logger.i("SoftInstallReportDaoHelper", "onUpgrade");
		try {
			/*
			 * version 2 adds the position and template columns
			 */
			if (oldVersion < 2) {
				db.execSQL("ALTER TABLE soft_install_info ADD position INTEGER");
				db.execSQL("ALTER TABLE soft_install_info ADD template INTEGER");
			}

			/*
			 * version 3 adds the source and topicid columns
			 */
			if (oldVersion < 3) {
				db.execSQL("ALTER TABLE soft_install_info ADD source INTEGER");
				db.execSQL("ALTER TABLE soft_install_info ADD topicid VARCHAR(300)");
			}

			// IF NOT EXISTS keeps the upgraded table and creates one only when it is absent.
			onCreate(db);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean deleteInstallDatabase(Context context) {
		// Returns true only when a file was removed; the name is fixed rather than taken from the
		// constructor.
		return context.deleteDatabase("softinstalllog.db");
	}

}
