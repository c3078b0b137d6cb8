/*
 * Stores usage records in the obterel_usage_info table of softboxusagelog.db and reads them back
 * for upload. Each operation locks on the class, opens the database, runs one statement and then
 * closes the helper, so no connection stays open between calls. openDatabase probes the table with
 * a one-row query naming every expected column. If that probe throws, it deletes the database file
 * and opens a fresh one. insert and readCursor map entity fields to columns and back, storing
 * booleans as 1 or 0.
 */
package obterel.usage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.belnonor.business.service.obj.BSDKObteRelUsageInfoEntity;

import java.util.ArrayList;

/**
 * obterel_usage_info 表的数据库操作类
 */
public class UsageDao {
	/**
	 * dbHelper and database are non-null only between openDatabase and closeDatabase inside one
	 * locked call.
	 */
	private UsageDbHelper dbHelper;
	private SQLiteDatabase database;
	private Context context;
	
	public UsageDao(Context context) {
		this.context = context;
	}

	/**
	 * 打开数据库,出错时删除并重建
	 */
	private void openDatabase() {
		// Reuses an already open database; otherwise it builds a new helper.
		if (database == null) {
			// Version 8 must match the highest step in UsageDbHelper.onUpgrade and the same
			// literal in resetDbHelper.
			dbHelper = new UsageDbHelper(context, "softboxusagelog.db", null, 8);
			boolean dbError = false;
			try {
                database = dbHelper.getWritableDatabase();

                // Every column is named, so the query throws if any column is missing, for example
                // after a partial upgrade; that exception is what triggers the rebuild below.
                String[] colunms = new String[] { "_id", "type",
                        "sourcetype", "appname",
                        "packagename", "versionname",
                        "versioncode", "certmd5",
                        "isrecommend", "extend",
                        "fail",
                        "filesize",
                        "url",
                        "cmscategoryid",
                        "cmstopicid",
                        "bussinessstream",
                        "cloudext",
                        "id_timestamp",
                        "channelid",
                        "position",
                        "consuming_time",
                        "retry_times",
                        "consuming_day"};
                // The limit "1" keeps the probe cheap; the rows are never read.
                Cursor cursor = database.query("obterel_usage_info", colunms, null, null, null, null,
                        null, "1");
                if (cursor != null) {
                    cursor.close();
                    dbError = false;
                }
            } catch (Throwable e) {
                e.printStackTrace();
                dbError = true;
            }
			// Rebuild path: close the helper, delete the file, and reopen, which runs onCreate on
			// an empty file. Exceptions here are only printed, and database can stay null.
			if (database == null || dbError) {
				try{
					dbHelper.close();
					resetDbHelper();
					database = dbHelper.getWritableDatabase();
				}catch(Throwable e){
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Creates a helper only if none exists; when called from openDatabase it reuses the closed
	 * helper. A deletion error is printed and ignored.
	 */
	private void resetDbHelper(){
		if(dbHelper == null){
			dbHelper = new UsageDbHelper(context, "softboxusagelog.db", null, 8);
		}
		try{
			dbHelper.deleteDb(context);
		}catch(Throwable e){
			e.printStackTrace();
		}
	}

	/**
	 * 删除收集到的所有安装信息
	 */
	int deleteAll() {
		// The lock is on the class, not the instance, because callers such as UsageUploadTask
		// create a new UsageDao for each call and all of them share one file.
		synchronized (UsageDao.class) {
			openDatabase();
			String whereClause = null;
			String whereArgs[] = null;
			int rowCount;
			try {
				// A null where clause deletes every row and returns how many were removed. An
				// exception still closes the database and then propagates to the caller.
				rowCount = database.delete("obterel_usage_info", whereClause, whereArgs);
			} finally {
				closeDatabase();
			}
			return rowCount;
		}
	}

	/**
	 * 查询所有需要上传的数据
	 */
	ArrayList<BSDKObteRelUsageInfoEntity> queryAll() {
		synchronized (UsageDao.class) {
			openDatabase();
			try {
				String[] columns = null;
				String selection = null;
				String[] selectionArgs = null;
				String groupBy = null;
				String having = null;
				String orderBy = null;
				// Reads all columns of all rows, in no set order.
				Cursor cursor = database.query("obterel_usage_info", columns, selection, selectionArgs,
						groupBy, having, orderBy);
				return readCursor(cursor);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				closeDatabase();
			}
			// Reached only after an exception; readCursor itself returns null when the table is
			// empty.
			return null;
		}
	}

	private ArrayList<BSDKObteRelUsageInfoEntity> readCursor(Cursor cursor) {
		if (cursor == null) {
			return null;
		}
		ArrayList<BSDKObteRelUsageInfoEntity> infoList = null;
		try {
			// An empty table closes the cursor and the database and returns null. The outer
			// finally in queryAll closes again, which is harmless because closeDatabase checks for
			// null.
			if (cursor.moveToFirst()) {
				// getCount presizes the list to the number of rows.
				infoList = new ArrayList<BSDKObteRelUsageInfoEntity>(cursor.getCount());
				while (!cursor.isAfterLast()) {
					BSDKObteRelUsageInfoEntity info = new BSDKObteRelUsageInfoEntity();
					info.type = cursor.getInt(cursor.getColumnIndex("type"));
					info.sourceType = cursor.getInt(cursor.getColumnIndex("sourcetype"));
					info.appName = cursor.getString(cursor.getColumnIndex("appname"));
					info.packageName = cursor.getString(cursor.getColumnIndex("packagename"));
					info.versionName = cursor.getString(cursor.getColumnIndex("versionname"));
					info.versionCode = cursor.getInt(cursor.getColumnIndex("versioncode"));
					info.certMd5 = cursor.getString(cursor.getColumnIndex("certmd5"));
					// Booleans are stored as 1 or 0, so any other stored value reads as false.
					info.isRecommend = cursor.getInt(cursor.getColumnIndex("isrecommend")) == 1;
					info.extend = cursor.getString(cursor.getColumnIndex("extend"));
					info.fail = cursor.getInt(cursor.getColumnIndex("fail")) == 1;
					info.fileSize = cursor.getInt(cursor.getColumnIndex("filesize"));
					info.url = cursor.getString(cursor.getColumnIndex("url"));
					info.cmsCategoryId = cursor.getString(cursor.getColumnIndex("cmscategoryid"));
					info.cmsTopicId = cursor.getString(cursor.getColumnIndex("cmstopicid"));
					info.businessStream = cursor.getString(cursor.getColumnIndex("bussinessstream"));
					info.cloudExt = cursor.getString(cursor.getColumnIndex("cloudext"));
					info.idTimestamp = cursor.getLong(cursor.getColumnIndex("id_timestamp"));
					info.channelId = cursor.getString(cursor.getColumnIndex("channelid"));
					info.position = cursor.getInt(cursor.getColumnIndex("position"));
					info.consumingTime = cursor.getInt(cursor.getColumnIndex("consuming_time"));
					info.retryTimes = cursor.getInt(cursor.getColumnIndex("retry_times"));
					info.consumingDay = cursor.getInt(cursor.getColumnIndex("consuming_day"));
					infoList.add(info);
					cursor.moveToNext();
				}
				cursor.close();
			} else {
				cursor.close();
				closeDatabase();
				return null;
			}
		} catch (Exception e) {
			// An exception part way through is printed, and the rows read so far are still
			// returned.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return infoList;
	}

	/**
	 * 向存储数据库中插入一条安装记录
	 */
	public long insert(BSDKObteRelUsageInfoEntity info) {
		synchronized (UsageDao.class) {
			openDatabase();
			ContentValues values = new ContentValues();
			values.put("type", info.type);
			values.put("sourcetype", info.sourceType);
			values.put("appname", info.appName);
			values.put("packagename", info.packageName);
			values.put("versionname", info.versionName);
			values.put("versioncode", info.versionCode);
			// Written as 1 or 0 to match the == 1 test in readCursor.
			values.put("isrecommend", info.isRecommend ? 1 : 0);
			values.put("certmd5", info.certMd5);
			values.put("extend", info.extend);
			values.put("fail", info.fail ? 1 : 0);
			values.put("filesize", info.fileSize);
			values.put("url", info.url);
			values.put("cmscategoryid", info.cmsCategoryId);
			values.put("cmstopicid", info.cmsTopicId);
			values.put("bussinessstream", info.businessStream);
			values.put("cloudext", info.cloudExt);
			values.put("id_timestamp", info.idTimestamp);
			values.put("channelid", info.channelId);
			values.put("position", info.position);
			values.put("consuming_time", info.consumingTime);
			values.put("retry_times", info.retryTimes);
			values.put("consuming_day", info.consumingDay);

			// Stays -1 when insert throws; SQLiteDatabase.insert also returns -1 on its own
			// failures.
			long rowId = -1;
			try {
				// "_id" is the null-column hack, which only applies to an empty ContentValues.
				// That never happens here, because every column above is put.
				rowId = database.insert("obterel_usage_info", "_id", values);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				closeDatabase();
			}
			return rowId;
		}
	}

	/**
	 * Closing the helper closes the database it opened. Both references are then cleared, so the
	 * next openDatabase builds a new helper.
	 */
	private void closeDatabase() {
		try {
			if (database != null) {
                dbHelper.close();
                database = null;
                dbHelper = null;
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
