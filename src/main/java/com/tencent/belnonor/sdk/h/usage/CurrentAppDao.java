/*
 * Stores AppEntry rows in the currentapps table of currentapp.db and reads them back. Each public
 * operation takes the class-wide lock, opens the database through openDatabase, does its work,
 * then closes it through closeDatabase, so no connection is held between calls. openDatabase
 * probes the table and, if the open or the probe fails, deletes the file and reopens it so the
 * helper's onCreate builds a fresh, empty table. Writes build their column values with toValues or
 * buildValues, and reads go through parseCursor.
 */
package com.tencent.belnonor.sdk.h.usage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 *           当前应用记录的数据库访问
 */
public class CurrentAppDao {
	private static final String TAG = "CurrentAppDao";
	/**
	 * Set by openDatabase and cleared by closeDatabase; only methods holding the
	 * CurrentAppDao.class lock touch it.
	 */
	private SQLiteDatabase database;
	private Context context = null;
	private CurrentAppDaoHelper dbHelper;

	public CurrentAppDao(Context context) {
		this.context = context;
	}

	private void openDatabase() {
		if (database == null) {
			// 创建数据库
			dbHelper = new CurrentAppDaoHelper(context, "currentapp.db", null,
					1);
			// 联系数据库
			boolean isOK = false;
			Cursor cursor = null;
			// The one-row query names every column, so it throws if the table or any listed column
			// is missing, and isOK stays false.
			try {
				database = dbHelper.getWritableDatabase();
				// 测试一下看是否可用
				cursor = database
						.query("currentapps", new String[] { "_id",
								"packagename", "cert", "times", "extend" },
								null, null, null, null, null, "1");
				isOK = true;
			} catch (Throwable t) {
				Logger.e(TAG, "init() = " + t.toString());
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			// The helper is closed before the file is deleted, and the second getWritableDatabase
			// runs onCreate on the new, empty file, so stored rows are lost.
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

	public void resetDatabase() {
		// The lock is reentrant, so the call from openDatabase inside an already locked method
		// does not block.
		synchronized (CurrentAppDao.class) {
			if (dbHelper == null) {
				dbHelper = new CurrentAppDaoHelper(context, "currentapp.db",
						null, 1);
			}

			try {
				dbHelper.deleteDb(context);
			} catch (Throwable t) {
				Logger.e(TAG, "init() 2 t = " + t.toString());
			}
		}
	}

	/**
	 * 清空数据库的所有内容
	 */
	public int deleteAll() {
		synchronized (CurrentAppDao.class) {
			int result = 0;
			openDatabase();
			result = database.delete("currentapps", null, null);
			closeDatabase();
			return result;
		}
	}

	/**
	 * Copies only the named columns; unknown names are ignored and _id is never included. Example:
	 * fields [times, cert] gives values holding just times and cert.
	 */
	public static ContentValues buildValues(AppEntry item, List<String> fields) {
		if (fields == null || fields.size() == 0) {
			return null;
		}

		ContentValues values = new ContentValues();
		for (String field : fields) {
			if (field.equals("packagename")) {
				values.put("packagename", item.packageName);
			} else if (field.equals("times")) {
				values.put("times", item.times);
			} else if (field.equals("extend")) {
				values.put("extend", item.extend);
			} else if (field.equals("cert")) {
				values.put("cert", item.cert);
			}
		}
		return values;
	}

	/**
	 * 批量更新数据库中的数据
	 */
	public boolean updateInfos(final List<AppEntry> items, List<String> fields) {
		boolean isOK = false;
		synchronized (CurrentAppDao.class) {
			openDatabase();
			try {
				database.beginTransaction();
				for (AppEntry item : items) {
					ContentValues values = null;
					// A null or empty field list falls back to toValues, which rewrites all four
					// data columns.
					if (fields != null && fields.size() != 0) {
						values = buildValues(item, fields);
					} else {
						values = toValues(item);
					}
					// Rows are matched by rowId, so items need the real _id, as getAll supplies;
					// an id with no matching row changes nothing and still counts as success.
					database.update("currentapps", values, "_id="
							+ item.rowId, null);
				}
				// Only when this is reached does endTransaction commit; an exception skips it, so
				// endTransaction rolls back every update in the batch.
				database.setTransactionSuccessful();
				isOK = true;
			} catch (Exception e) {
				Logger.e(TAG, "updateInfo " + e.toString());
			} finally {
				try {
					if (database != null && database.inTransaction()) {
						database.endTransaction();
					}
				} catch (Exception e) {
					Logger.e(TAG, "updateInfo " + e.toString());
				}
				closeDatabase();
			}
			return isOK;
		}
	}

	/**
	 * 向数据库批量插入数据
	 */
	public boolean addResults(final List<AppEntry> items) {
		boolean isOK = false;
		synchronized (CurrentAppDao.class) {
			openDatabase();
			try {
				database.beginTransaction();
				for (AppEntry item : items) {
					ContentValues values = toValues(item);
					database.insert("currentapps", "_id", values);
				}
				database.setTransactionSuccessful();
				database.endTransaction();
				isOK = true;
			} catch (Exception e) {
				Logger.e(TAG, "addResult " + e.toString());
			} finally {
				closeDatabase();
			}
			return isOK;
		}
	}

	/**
	 * 从数据库中读取所有的结果
	 */
	public List<AppEntry> getAll() {
		synchronized (CurrentAppDao.class) {
			List<AppEntry> result = null;
			openDatabase();
			try {
				Cursor cursor = database.query("currentapps", null, null, null,
						null, null, null, null);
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
	private List<AppEntry> parseCursor(Cursor cursor) {
		List<AppEntry> result = new ArrayList<AppEntry>();
		// A null cursor gives null, while an empty table gives an empty list, so callers must
		// handle both.
		if (cursor == null) {
			result = null;
		} else if (!cursor.moveToFirst()) {
			cursor.close();
			closeDatabase();
		} else {
			while (!cursor.isAfterLast()) {
				AppEntry item = new AppEntry();
				item.rowId = cursor.getInt(cursor.getColumnIndex("_id"));
				item.packageName = cursor.getString(cursor
						.getColumnIndex("packagename"));
				item.cert = cursor.getString(cursor.getColumnIndex("cert"));
				item.times = cursor.getInt(cursor.getColumnIndex("times"));
				item.extend = cursor.getString(cursor.getColumnIndex("extend"));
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
	  * Leaves out _id, so the same values serve inserts, where SQLite assigns the id, and full-row
	  * updates, where the where clause picks the row.
	  */
	 public static ContentValues toValues(AppEntry item) {
        ContentValues cv = new ContentValues();
        cv.put("packagename", item.packageName);
        cv.put("cert", item.cert);
        cv.put("times", item.times);
        cv.put("extend", item.extend);
        return cv;
    }

	/**
	 * Once database is null, later calls do nothing; clearing dbHelper makes the next openDatabase
	 * build a new helper.
	 */
	private void closeDatabase() {

		try {
			if (database != null) {
				dbHelper.close();
				database = null;
				dbHelper = null;
			}
		} catch (Exception localException) {
			Logger.e(TAG, "release(): e = " + localException.toString());
		}
	}
}
