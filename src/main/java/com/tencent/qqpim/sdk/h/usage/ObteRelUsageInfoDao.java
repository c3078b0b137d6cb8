/*
 * Stores and reads usage reports in the obterel_usage_info table of softboxusagelog.db. Each
 * public method locks on the class object and calls openDatabase to build a helper and connection
 * when none is open. It then does its work and calls closeDatabase, so no connection outlives a
 * call. openDatabase probes for every expected column; if the probe fails, it deletes the file and
 * opens a fresh one, dropping stored reports. insertLog maps a ReportInfo to columns, and queryAll
 * maps rows back through toEntityList.
 */
package com.tencent.qqpim.sdk.h.usage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;
import java.util.List;

public class ObteRelUsageInfoDao {
	/**
	 * dbHelper and database are set together by openDatabase and cleared together by
	 * closeDatabase; a non-null database means a connection is open.
	 */
	private ObteRelUsageDbHelper dbHelper;
	private SQLiteDatabase database;
	private Context context = null;

	public ObteRelUsageInfoDao(Context context) {
		this.context = context;
	}

	private void openDatabase() {
		if (database == null) {
			// Version 2 must match the last step in ObteRelUsageDbHelper.onUpgrade.
			dbHelper = new ObteRelUsageDbHelper(context,"softboxusagelog.db", null, 2);

			boolean b = true;
			Cursor cursor = null;
			try {
				// Opening may run onCreate or onUpgrade. The probe then selects all thirteen
				// columns with limit 1, so any missing column throws and clears the flag.
				database = dbHelper.getWritableDatabase();
				// probe the table with all expected columns
				cursor = database.query("obterel_usage_info", new String[] {
										"_id",
										"type",
										"sourcetype",
										"appname",
										"packagename",
										"versionname",
										"versioncode",
										"certmd5",
										"isrecommend",
										"extend",
										"fail",
										"filesize",
										"url"}, null, null, null, null, null, "1");
			} catch (Throwable e) {
				Logger.e("ObteRelUsageInfoDao", "init() = " + e.toString());
				b = false;
			} finally { 
				if (cursor != null) {
					cursor.close();
				}
			}

			// database unusable: delete it and open a fresh one
			if (database == null || !b) {
				try {
					// closeDatabase clears dbHelper only when a connection was open. In that case
					// deleteDatabase builds a new helper, and the reopen below goes through
					// whichever helper remains.
					closeDatabase();
					deleteDatabase();
					database = dbHelper.getWritableDatabase();
				} catch (Throwable e) {
					Logger.e("ObteRelUsageInfoDao", "init() 2 t = " + e.toString());
				}
			}
		}
	}

	/**
	 * Builds a helper first when none exists, so it works before any open; failures are only
	 * logged.
	 */
	public void deleteDatabase() {
		if (dbHelper == null) {
			 dbHelper = new ObteRelUsageDbHelper(context,"softboxusagelog.db", null, 2);
		}
		try {
			dbHelper.deleteUsageDatabase(context);
		} catch (Throwable e) {
			Logger.e("ObteRelUsageInfoDao", "init() 2 t = " + e.toString());
		}
	}

	public int deleteAll() {
		// The lock is on the class, not the instance, so separate DAO objects, such as the ones
		// the uploader creates per call, never use the file at once.
		synchronized (ObteRelUsageInfoDao.class) {
			openDatabase();
			// A null where clause deletes all rows and returns their count; an exception here is
			// not caught and reaches the caller.
			int count = database.delete("obterel_usage_info", null, null);
			closeDatabase();
			return count;
		}
	}

	/**
	 * Returns an empty list when the table has no rows and null when the query throws.
	 */
	public List<ReportInfo> queryAll() {
		synchronized (ObteRelUsageInfoDao.class) {
			openDatabase();
			try {
				Cursor cursor = database.query("obterel_usage_info", null, null, null,
						null, null, null, null);
				return toEntityList(cursor);
			} catch (Exception e) {
				Logger.e("ObteRelUsageInfoDao", "getAllLog e = " + e.toString());
			} finally {
				closeDatabase();
			}
			return null;
		}
	}

	private List<ReportInfo> toEntityList(Cursor cursor) {
		List<ReportInfo> obterelIfoEntityList = new ArrayList<ReportInfo>();
		if (cursor == null) {
			obterelIfoEntityList = null;
		} else if (!cursor.moveToFirst()) {
			// closeDatabase runs here and again in queryAll's finally; the second call does
			// nothing because database is already null.
			cursor.close();
			closeDatabase();
		} else {
			while (!cursor.isAfterLast()) {
				ReportInfo obteRelUsageInfoEntity = new ReportInfo();
				obteRelUsageInfoEntity.type = cursor.getInt(cursor.getColumnIndex("type"));
				obteRelUsageInfoEntity.sourceType = cursor.getInt(cursor.getColumnIndex("sourcetype"));
				obteRelUsageInfoEntity.appName = cursor.getString(cursor.getColumnIndex("appname"));
				obteRelUsageInfoEntity.packageName = cursor.getString(cursor.getColumnIndex("packagename"));
				obteRelUsageInfoEntity.versionName = cursor.getString(cursor.getColumnIndex("versionname"));
				obteRelUsageInfoEntity.versionCode = cursor.getInt(cursor.getColumnIndex("versioncode"));
				obteRelUsageInfoEntity.certMd5 = cursor.getString(cursor.getColumnIndex("certmd5"));
				// Booleans read back as true only for 1, matching the 1/0 that insertLog writes.
				// The _id column is not copied into the entity.
				obteRelUsageInfoEntity.recommend = cursor.getInt(cursor.getColumnIndex("isrecommend")) == 1;
				obteRelUsageInfoEntity.extend = cursor.getString(cursor.getColumnIndex("extend"));
				obteRelUsageInfoEntity.fail = cursor.getInt(cursor.getColumnIndex("fail")) == 1;
				obteRelUsageInfoEntity.fileSize = cursor.getInt(cursor.getColumnIndex("filesize"));
				obteRelUsageInfoEntity.url = cursor.getString(cursor.getColumnIndex("url"));

				obterelIfoEntityList.add(obteRelUsageInfoEntity);
				cursor.moveToNext();
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return obterelIfoEntityList;
	}

	public long insertLog(final ReportInfo obteRelUsageInfoEntity) {
		synchronized (ObteRelUsageInfoDao.class) {

			openDatabase();

			ContentValues cv = new ContentValues();
			cv.put("type", obteRelUsageInfoEntity.type);
			cv.put("sourcetype", obteRelUsageInfoEntity.sourceType);
			cv.put("appname", obteRelUsageInfoEntity.appName);
			cv.put("packagename", obteRelUsageInfoEntity.packageName);
			cv.put("versionname", obteRelUsageInfoEntity.versionName);
			cv.put("versioncode", obteRelUsageInfoEntity.versionCode);
			cv.put("isrecommend", obteRelUsageInfoEntity.recommend ? 1 : 0);
			cv.put("certmd5", obteRelUsageInfoEntity.certMd5);
			cv.put("extend", obteRelUsageInfoEntity.extend);
			cv.put("fail", obteRelUsageInfoEntity.fail ? 1 : 0);
			cv.put("filesize", obteRelUsageInfoEntity.fileSize);
			cv.put("url", obteRelUsageInfoEntity.url);

			try {

				// Passing _id as the null-column hack lets a row be inserted even if all values
				// are null; insert returns the new row id, or -1 on error.
				long l = database.insert("obterel_usage_info", "_id", cv);
				return l;
			} catch (Exception e) {
				Logger.e("ObteRelUsageInfoDao", "addLog(final ObteRelUsageInfoEntity softUseInfoEntity) e = " + e.toString());
			} finally {
				closeDatabase();
			}
			return -1;
		}
	}

	/**
	 * Closing the helper also closes database. Both references are cleared so the next
	 * openDatabase builds new ones.
	 */
	private void closeDatabase() {
		try {
			if (database != null) {
				dbHelper.close();
				database = null;
				dbHelper = null;
			}
		} catch (Exception e) {
			Logger.e("ObteRelUsageInfoDao", "release(): e = " + e.toString());
		}
	}

}
