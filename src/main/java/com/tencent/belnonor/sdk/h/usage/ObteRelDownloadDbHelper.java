/*
 * Creates and upgrades the obterel_download_info table for the download DAO. onCreate builds the
 * full version-2 column set. onUpgrade adds the four version-2 columns to a version-1 table and
 * then reruns onCreate. Both swallow SQL errors, so a failed step surfaces later, when the DAO's
 * probe query fails and the file is rebuilt.
 */
package com.tencent.belnonor.sdk.h.usage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.wscl.wslib.platform.Logger;

/**
 * 
 *         软件下载信息
 */
public class ObteRelDownloadDbHelper extends SQLiteOpenHelper {
	private static final String TAG = "ObteRelDownloadInfoDaoHelper";

	public ObteRelDownloadDbHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Logger.i(TAG, "onCreate");
		try {
			// This column set must match the check query in ObteRelDownloadDao.openDatabase.
			// Adding a column needs a version bump and an ALTER in onUpgrade.
			db.execSQL("CREATE TABLE IF NOT EXISTS obterel_download_info ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "sourcetype INTEGER,"
					+ "type INTEGER,"
					+ "appname VARCHAR(100)," 
					+ "packagename VARCHAR(100)," 
					+ "versionname VARCHAR(100)," 
					+ "versioncode INTEGER,"
					+"filename VARCHAR(500)," 
					+ "downloadurl VARCHAR(500)," 
					+ "retryurl VARCHAR(500)," 
					+ "logourl VARCHAR(500)," 
					+ "filepath VARCHAR(500)," 
					+ "filesize INTEGER,"
					+ "currentsize INTEGER,"
					+ "status INTEGER,"
					+ "certmd5 VARCHAR(100)," 
					+ "isrecommend INTEGER," 
					+ "isonlywifidownload INTEGER,"
					+ "extend VARCHAR(500)," // 额外标志
					+ "fromsource INTEGER,"
					+ "position INTEGER,"      //推荐应用列表位置
					+ "template INTEGER,"   //推荐模板
					+ "topicid  VARCHAR(300)" + ")");
		} catch (Exception e) {
			Logger.e(TAG, "onCreate(), " + e.toString());
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logger.i(TAG, "onUpgrade");
		try {
			// Only version-1 files get the ALTERs. Each ALTER throws if its column already exists,
			// and the catch then also skips the remaining ALTERs and the onCreate call.
			if (oldVersion<2) {
				db.execSQL("ALTER TABLE obterel_download_info ADD fromsource INTEGER");
				db.execSQL("ALTER TABLE obterel_download_info ADD position INTEGER");
				db.execSQL("ALTER TABLE obterel_download_info ADD template INTEGER");
				db.execSQL("ALTER TABLE obterel_download_info ADD topicid  VARCHAR(300)");
			}
			// CREATE TABLE IF NOT EXISTS leaves an existing table untouched, so this creates the
			// table only when it is missing.
			onCreate(db);
		} catch (Exception e) {
			e.printStackTrace();
		}    
		
	}
	
	public boolean deleteDb(Context context) {
		
		if (context.deleteDatabase("softboxdownloadinfo.db")) {
			return true;
		}
		return false;
	}
}
