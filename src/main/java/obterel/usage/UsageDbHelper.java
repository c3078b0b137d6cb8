/*
 * Defines and migrates the obterel_usage_info schema. onCreate builds the full version-8 layout.
 * onUpgrade adds the columns each older version lacks and then calls onCreate, whose IF NOT EXISTS
 * does nothing when the table already exists and creates it when it does not. deleteDb removes the
 * whole database file and is used by UsageDao's rebuild path.
 */
package obterel.usage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 下载安装数据管理类
 */
public class UsageDbHelper extends SQLiteOpenHelper {
	UsageDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
	
	@Override
	public void onCreate(SQLiteDatabase database) {
		try {
			// IF NOT EXISTS lets onUpgrade call this safely. A failure is swallowed, leaving the
			// table missing until UsageDao's column probe notices and rebuilds.
			database.execSQL("CREATE TABLE IF NOT EXISTS obterel_usage_info ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "type INTEGER,"
					+ "sourcetype INTEGER,"
					+ "appname VARCHAR(100),"
					+ "packagename VARCHAR(100),"
					+ "versionname VARCHAR(100),"
					+ "versioncode INTEGER,"
					+ "certmd5 VARCHAR(100),"
					+ "isrecommend INTEGER,"
					+ "extend VARCHAR(500),"
					+ "fail INTEGER,"
					+ "filesize INTEGER,"
					+ "url VARCHAR(500),"
					+ "cmscategoryid VARCHAR(100),"
					+ "cmstopicid VARCHAR(100),"
					+ "bussinessstream VARCHAR(1000),"
					+ "cloudext VARCHAR(1000),"
					+ "id_timestamp INTEGER,"
					+ "channelid VARCHAR(100),"
					+ "position INTEGER,"
					+ "consuming_time INTEGER,"
					+ "retry_times INTEGER,"
					+ "consuming_day INTEGER)");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		try {
			// The steps are cumulative, not else-if. For example, oldVersion 5 runs the <6, <7 and
			// <8 blocks and adds channelid, position, consuming_time, retry_times and
			// consuming_day.
			if (oldVersion < 2) {
				database.execSQL("ALTER TABLE obterel_usage_info ADD fail INTEGER");
				database.execSQL("ALTER TABLE obterel_usage_info ADD filesize INTEGER");
				database.execSQL("ALTER TABLE obterel_usage_info ADD url VARCHAR(500)");
			}
			if (oldVersion < 3) {
				database.execSQL("ALTER TABLE obterel_usage_info ADD cmscategoryid VARCHAR(100)");
				database.execSQL("ALTER TABLE obterel_usage_info ADD cmstopicid VARCHAR(100)");
			}
			if (oldVersion < 4) {
				database.execSQL("ALTER TABLE obterel_usage_info ADD bussinessstream VARCHAR(1000)");
				database.execSQL("ALTER TABLE obterel_usage_info ADD cloudext VARCHAR(1000)");
			}
			if(oldVersion < 5){
			    database.execSQL("ALTER TABLE obterel_usage_info ADD id_timestamp INTEGER");
			}
			if(oldVersion < 6){
			    database.execSQL("ALTER TABLE obterel_usage_info ADD channelid VARCHAR(100)");
			    database.execSQL("ALTER TABLE obterel_usage_info ADD position INTEGER");
			}
			if(oldVersion < 7){
			    database.execSQL("ALTER TABLE obterel_usage_info ADD consuming_time INTEGER");
			    database.execSQL("ALTER TABLE obterel_usage_info ADD retry_times INTEGER");
			}
			if (oldVersion < 8) {
                database.execSQL("ALTER TABLE obterel_usage_info ADD consuming_day INTEGER");
            }
			// Creates the table if it was absent, so the upgrade also works on a database that
			// lacks it.
			onCreate(database);
		} catch (Exception e) {
			// One try covers every step, so a failing ALTER skips all later ones. The resulting
			// missing columns are then caught by UsageDao's probe.
			e.printStackTrace();
		}
	}
	
	boolean deleteDb(Context context){
		// The file name must match the one passed to the constructor in UsageDao.
		return context.deleteDatabase("softboxusagelog.db");
	}
}
