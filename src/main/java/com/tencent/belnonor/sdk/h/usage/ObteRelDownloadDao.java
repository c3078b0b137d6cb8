/*
 * Persists SoftItem2 download records in the obterel_download_info table of
 * softboxdownloadinfo.db, schema version 2. As in CurrentAppDao, each public call takes the class
 * lock, opens the database, does one query or write and closes it again. openDatabase probes the
 * full column list and, if that fails, deletes and recreates the file, losing all stored rows.
 * insertItem and parseCursor must pair item fields with columns the same way for a record to
 * survive the round trip. updateItem and deleteItem find rows by the filename column, which holds
 * taskKey.
 */
package com.tencent.belnonor.sdk.h.usage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.belnonor.apps.recommamd.AppRecommendActivity;
import com.tencent.belnonor.apps.recommamd.object.RecommendItem;
import com.tencent.qqpim.apps.obterel.download.model.SoftItem2;
import com.tencent.qqpim.apps.obterel.download.model.TaskState;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 *           应用程序下载信息
 */
public class ObteRelDownloadDao {
	private static final String TAG = "ObteRelDownloadInfoDao";
	private SQLiteDatabase database;
	private Context context = null;
    private ObteRelDownloadDbHelper dbHelper;

	public ObteRelDownloadDao(Context context) {
		this.context = context;
	}

	private void openDatabase() {
		if (database == null) {
			// 创建数据库
		    dbHelper = new ObteRelDownloadDbHelper(context, "softboxdownloadinfo.db",
					null, 2);
			// 联系数据库
			boolean isOK = false;
			Cursor cursor=null;
			// The probe lists every column, including the four added in version 2, so a file still
			// lacking any of them fails here and is rebuilt.
			try {
				database = dbHelper.getWritableDatabase();
				// 测试一下看是否可用
				cursor = database.query("obterel_download_info", new String[] {
						"_id", "sourcetype", "type", "appname", "packagename", "versionname", "versioncode", "filename", "downloadurl", 
						"retryurl", "logourl", "filesize", "currentsize", "status", "certmd5", 
						"isrecommend", "isonlywifidownload", "filepath", "extend", "fromsource", "position", "template", "topicid" }, null, null, null, null,
						null, "1");
				isOK = true;
			} catch (Throwable t) {
				Logger.e(TAG, "init() = " + t.toString());
			}finally{
				if (cursor!=null) {
					cursor.close();
				}
			}
			// The helper is closed before the file is deleted, and the reopen runs onCreate on an
			// empty file.
			if (database == null || !isOK) {
			   
				try {
					dbHelper.close();
					resetDatabase();
					database = dbHelper.getWritableDatabase();
				} catch (Throwable t) {
					Logger.e(TAG, "init() 2 t = " + t.toString());
				}
			}
		}
	}
	
	/**
	 * Takes no lock itself; openDatabase calls it while its caller already holds the class lock.
	 */
	public void resetDatabase() {
		if (dbHelper==null) {
			dbHelper = new ObteRelDownloadDbHelper(context, "softboxdownloadinfo.db",
					null, 2);
		}
		try {
			dbHelper.deleteDb(context);
			
		} catch (Throwable t) {
			Logger.e(TAG, "init() 2 t = " + t.toString());
		}
	}

	/**
	 * 从数据库中读取所有的结果
	 */
	public List<SoftItem2> getAllItems() {
		synchronized (ObteRelDownloadDao.class) {
			List<SoftItem2> result = null;
			openDatabase();
			try {
				// Ordering by _id DESC puts the most recently inserted record at index 0. A query
				// failure gives null; an empty table gives an empty list.
				Cursor cursor = database.query("obterel_download_info", null,
						null, null, null, null, "_id DESC",null);
				result = parseCursor(cursor);
			} catch (Exception e) {
				Logger.e(TAG, "getAllLog e = " + e.toString());
			} finally {
				closeDatabase();
			}
			return result;
		}
	}

	
	/**
	 * 解析数据库读出的结果
	 */
	private List<SoftItem2> parseCursor(Cursor cursor) {
		List<SoftItem2> result = new ArrayList<SoftItem2>();
		if (cursor == null) {
			result = null;
		} else if (!cursor.moveToFirst()) {
			cursor.close();
			closeDatabase();
		} else {
			while (!cursor.isAfterLast()) {
				SoftItem2 item = new SoftItem2();
				// This pairing is the inverse of insertItem's: for example, versionname feeds url
				// and logourl feeds versionName, just as insertItem stores them. nullToEmpty turns
				// stored NULL strings into empty strings.
				item.title = StringUtil.nullToEmpty(cursor.getString(cursor.getColumnIndex("appname")));
				item.softId = StringUtil.nullToEmpty(cursor.getString(cursor.getColumnIndex("packagename")));
				item.taskKey = StringUtil.nullToEmpty(cursor.getString(cursor.getColumnIndex("filename")));
				item.iconUrl  = StringUtil.nullToEmpty(cursor.getString(cursor.getColumnIndex("downloadurl")));
				item.summary = StringUtil.nullToEmpty(cursor.getString(cursor.getColumnIndex("retryurl")));
				item.versionName = StringUtil.nullToEmpty(cursor.getString(cursor.getColumnIndex("logourl")));
				item.filePath = StringUtil.nullToEmpty(cursor.getString(cursor.getColumnIndex("filepath")));
				item.totalSize = cursor.getInt(cursor.getColumnIndex("filesize"));
				item.downloadedSize = cursor.getInt(cursor.getColumnIndex("currentsize"));
				item.url = StringUtil.nullToEmpty(cursor.getString(cursor.getColumnIndex("versionname")));
				item.versionCode = cursor.getInt(cursor.getColumnIndex("versioncode"));
				// A flag reads true only when the stored value is exactly 1; any other value,
				// including NULL read as 0, gives false.
				item.needInstall = (cursor.getInt(cursor.getColumnIndex("isrecommend")) == 1) ? true : false;
				item.md5 = StringUtil.nullToEmpty(cursor.getString(cursor.getColumnIndex("certmd5")));
				// Enum-like fields are rebuilt from stored codes, so fromCode and fromValue must
				// accept every code that insertItem writes through getCode and getValue.
				item.state = TaskState.fromCode(cursor.getInt(cursor.getColumnIndex("status")));
				item.autoInstall = (cursor.getInt(cursor.getColumnIndex("isonlywifidownload")) == 1) ? true : false;
				item.priority = cursor.getInt(cursor.getColumnIndex("type"));
				item.source = SoftItem2.SourceType.fromCode(cursor.getInt(cursor.getColumnIndex("sourcetype")));
				item.entryFrom = AppRecommendActivity.Origin.fromCode(cursor.getInt(cursor.getColumnIndex("fromsource")));
				item.position = cursor.getInt(cursor.getColumnIndex("position"));
				item.layoutType = RecommendItem.ViewMode.fromValue(cursor.getInt(cursor.getColumnIndex("template")));
				item.extraInfo = StringUtil.nullToEmpty(cursor.getString(cursor.getColumnIndex("topicid")));
				result.add(item);
				cursor.moveToNext();
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}
	
	/**
	 * add data to database
	 */
	public long insertItem(SoftItem2 item) {
		synchronized (ObteRelDownloadDao.class) {
			// SQLiteDatabase.insert also returns -1 on failure, so callers see the same value
			// whether the insert was rejected or threw.
			long result = -1;
			openDatabase();
			ContentValues cv = new ContentValues();
			cv.put("type", item.priority);
			// source, entryFrom, layoutType and state are dereferenced here, so each must be
			// non-null or the call throws before reaching the try block.
			cv.put("sourcetype", item.source.getCode());
			cv.put("fromsource",  item.entryFrom.getCode() );
			cv.put("position", item.position);
			cv.put("template", item.layoutType.getValue());
			cv.put("topicid", item.extraInfo);
			cv.put("appname", item.title);
			cv.put("packagename", item.softId);
			cv.put("versionname", item.url);
			cv.put("versioncode", item.versionCode);
			cv.put("isrecommend", item.needInstall ? 1 : 0);
			cv.put("certmd5", item.md5);
			cv.put("filename", item.taskKey);
			cv.put("filepath", item.filePath);
			cv.put("filesize", item.totalSize);
			cv.put("currentsize", item.downloadedSize);
			cv.put("downloadurl", item.iconUrl);
			cv.put("retryurl", item.summary);
			cv.put("logourl", item.versionName);
			// ContentValues stores the boolean as 1 or 0, which matches the == 1 test in
			// parseCursor.
			cv.put("isonlywifidownload", item.autoInstall);
			cv.put("status", item.state.getCode());
			
			try {
				result = database.insert("obterel_download_info", "_id", cv);
			} catch (Exception e) {
				Logger.e(TAG, "addLog(final DownloadItem item) e = "
						+ e.toString());
			} finally {
				closeDatabase();
			}
			return result;
		}
	}
	
	/**
	 * Applies the caller's columns to every row whose filename equals item.taskKey. Returns the
	 * number of rows changed, or -1 if the update threw. String.valueOf turns a null taskKey into
	 * the text "null".
	 */
	public int updateItem(SoftItem2 item, ContentValues cv) {
		synchronized (ObteRelDownloadDao.class) {
			int result = -1;
			openDatabase();
			try {
				result = database.update("obterel_download_info", cv, "filename = ?", new String[] { String.valueOf(item.taskKey) });
			} catch (Throwable t) {
				t.printStackTrace();
			} finally {
				closeDatabase();
			}
			return result;
		}	
	}
	
	/**
	 * Matches rows and reports its result the same way as updateItem, but deletes them instead.
	 */
	public int deleteItem(SoftItem2 item) {
		synchronized (ObteRelDownloadDao.class) {
			int result = -1;
			openDatabase();
			try {
				result = database.delete("obterel_download_info", "filename = ?", new String[] { String.valueOf(item.taskKey) });
			} catch (Throwable t) {
				t.printStackTrace();
			} finally {
				closeDatabase();
			}
			return result;
		}	
	}
    
	/**
	 * 关闭数据库
	 */
	private void closeDatabase() {
		// Clearing dbHelper as well as database makes the next openDatabase build a fresh helper.
		try {
			if (database != null) {
			    dbHelper.close();
				database = null;
				dbHelper=null;
			}
		} catch (Exception localException) {
			Logger.e(TAG, "release(): e = " + localException.toString());
		}
	}
}
