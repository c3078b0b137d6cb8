/*
 * Stores one row per app (package name, cert, a times count and an extend string) in a local
 * SQLite database and reads them back as CurrentAppInfo objects. Each public operation takes a
 * lock on the class object, opens the database through openDatabase, does its work, and closes it
 * again through closeDatabase. So no connection stays open between calls, and calls from different
 * instances run one at a time. If the table can't be read when the database is opened, the file is
 * deleted and created again, which discards all stored rows.
 */
package com.tencent.belnonor.sdk.softuseinfoupload.processors;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * sqlite操作
 */
public class CurrentAppDao {
	
	/**
	 * Must match the table name that CurrentAppDaoHelper.onCreate creates.
	 */
	private static final String TABLE_NAME = "currentapps";

	/**
	 * Non-null only while an operation runs; closeDatabase sets both this and dbHelper back to
	 * null.
	 */
	private SQLiteDatabase database;
	private CurrentAppDaoHelper dbHelper;
	private Context context = null;

	public CurrentAppDao(Context context) {
		this.context = context;
	}

	/**
	 * 打开数据库
	 */
	private void openDatabase() {
		// Opens only when no handle is held, so a call inside an operation that already opened the
		// database reuses it.
		if (database == null) {
			dbHelper = new CurrentAppDaoHelper(context, "currentapp.db", null,
					1);
			boolean validDb = false;
			Cursor cursor = null;
			try {
				database = dbHelper.getWritableDatabase();
				// Probe query on all five columns with limit "1": it throws if the table or a
				// column is missing, which leaves validDb false and leads to a rebuild.
				cursor = database.query(TABLE_NAME, new String[] { "_id",
						"packagename", "cert", "times", "extend" }, null,
						null, null, null, null, "1");
				validDb = true;
			} catch (Throwable t) {
				FileLog.logError("CurrentAppDao", "init() = " + t.toString());
			}
			if (cursor != null) {
				cursor.close();
			}
			// Rebuild: close the helper, delete the file, then getWritableDatabase makes the
			// helper create a new file, and its onCreate creates the table.
			if (database == null || !validDb) {
				try {
					// 数据库不可用，重建数据库
					dbHelper.close();
					this.resetDatabase();
					database = dbHelper.getWritableDatabase();
				} catch (Throwable t2) {
					FileLog.logError("CurrentAppDao", "init() 2 t = " + t2.toString());
				}
			}
		}
	}

	public void resetDatabase() {
		// Locks on the class object, the same lock every public operation uses, so the file is
		// never deleted while another instance is using it.
		synchronized (CurrentAppDao.class) {
			// Creates a helper if none exists, so the file can be deleted even before the database
			// has been opened.
			if (dbHelper == null) {
				dbHelper = new CurrentAppDaoHelper(context, "currentapp.db", null, 1);
			}
			try {
				dbHelper.deleteDatabaseFile(context);
			} catch (Throwable t2) {
				FileLog.logError("CurrentAppDao", "init() 2 t = " + t2.toString());
			}
		}
	}

	// 清空所有数据
	public int clearAll() {
		synchronized (CurrentAppDao.class) {
			this.openDatabase();
			int r = database.delete(TABLE_NAME, null, null);
			this.closeDatabase();
			return r;
		}
	}

	/*
	 * 根据指定字段创建ContentValues
	 */
	public static ContentValues toPartialContentValues(CurrentAppInfo info,
			List<String> modifiedFields) {
		// 如果为空，则不处理
		if (modifiedFields == null || modifiedFields.size() == 0) {
			// Callers must handle null here; updateInfos only calls this with a non-empty list.
			return null;
		}

		ContentValues cv = new ContentValues();
		Iterator<String> itor = modifiedFields.iterator();
		while (itor.hasNext()) {
			String field = itor.next();
			// Field names not listed here are ignored; for example, ["times", "foo"] gives values
			// holding only times.
			if (field.equals("packagename")) {
				cv.put("packagename", info.b);
			} else if (field.equals("times")) {
				cv.put("times", info.d);
			} else if (field.equals("extend")) {
				cv.put("extend", info.e);
			} else if (field.equals("cert")) {
				cv.put("cert", info.c);
			}
		}
		return cv;
	}

	// 根据ID更新条目
	public boolean updateInfos(List<CurrentAppInfo> infolist, List<String> modifiedFields) {
		synchronized (CurrentAppDao.class) {
			this.openDatabase();
			try {
				database.beginTransaction();
				for (CurrentAppInfo info : infolist) {
					ContentValues cv = null;

					// With no field list every column is written; with a list such as ["cert"]
					// only cert changes.
					if (modifiedFields == null || modifiedFields.size() == 0) { // 如果为空或则长度为0，表明更新的是所有字段，全量更新
						cv = toContentValues(info);
					} else { // 只更新指定的字段
						cv = toPartialContentValues(info, modifiedFields);
					}

					// Rows are matched by info.a; an id with no matching row updates nothing and
					// is not treated as an error.
					database.update(TABLE_NAME, cv, "_id=" + info.a, null);
				}
				database.setTransactionSuccessful();
			} catch (Exception e1) {
				FileLog.logError("CurrentAppDao", "updateInfo " + e1.toString());
				// The finally block then ends the transaction without setTransactionSuccessful, so
				// the whole batch rolls back.
				return false;
			} finally {
				try {
					if (database != null && database.inTransaction()) {
						database.endTransaction();
					}
				} catch (Exception e2) {
					FileLog.logError("CurrentAppDao", "updateInfo " + e2.toString());
				}
				this.closeDatabase();
			}
			return true;
		}
	}

	// 批量插入
	public boolean addInfos(List<CurrentAppInfo> infolist) {
		synchronized (CurrentAppDao.class) {
			this.openDatabase();
			try {
				database.beginTransaction();
				for (CurrentAppInfo info : infolist) {
					ContentValues cv = toContentValues(info);
					// _id is left out of the values, so SQLite assigns a new AUTOINCREMENT id to
					// each row.
					database.insert(TABLE_NAME, "_id", cv);
				}
				database.setTransactionSuccessful();
				database.endTransaction();
			} catch (Exception e1) {
				FileLog.logError("CurrentAppDao", "addResult " + e1.toString());
				return false;
			} finally {
				this.closeDatabase();
			}
			return true;
		}
	}

	// 获取所有的条目
	public List<CurrentAppInfo> getAllInfos()
	{
		synchronized (CurrentAppDao.class) {
			openDatabase();
			Cursor cursor;
			try {
				// Reads every row and every column in no set order.
				cursor = database.query(TABLE_NAME, null, null, null, null, null, null, null);
				// The list is built completely before finally closes the database.
				return cursorToInfos(cursor);
			} catch (Exception e) {
				FileLog.logError("CurrentAppDao", "getAllLog e = " + e.toString());
				return null;
			} finally {
				closeDatabase();
			}
		}
	}

	/**
	 * 将游标转换为对象
	 */
	private List<CurrentAppInfo> cursorToInfos(Cursor cursor) {
		List<CurrentAppInfo> list = new ArrayList<CurrentAppInfo>();
		// A null cursor gives null, while an empty table gives an empty list.
		if (cursor == null)
			return null;
		if (!cursor.moveToFirst()) {
			cursor.close();
			this.closeDatabase();
			return list;
		}
		while (!cursor.isAfterLast()) {
			CurrentAppInfo info = new CurrentAppInfo();
			// Column mapping: a is _id, b is packagename, c is cert, d is times, e is extend.
			info.a = cursor.getInt(cursor.getColumnIndex("_id"));
			info.b = cursor.getString(cursor.getColumnIndex("packagename"));
			info.c = cursor.getString(cursor.getColumnIndex("cert"));
			info.d = cursor.getInt(cursor.getColumnIndex("times"));
			info.e = cursor.getString(cursor.getColumnIndex("extend"));

			list.add(info);
			cursor.moveToNext();
		}
		if (cursor != null) {
			cursor.close();
		}
		return list;
	}

	// 全量操作 添加或更新
	public static ContentValues toContentValues(CurrentAppInfo info) {
		// _id is left out, so the same values work for insert and for update by id.
		ContentValues cv = new ContentValues();
		cv.put("packagename", info.b);
		cv.put("cert", info.c);
		cv.put("times", info.d);
		cv.put("extend", info.e);

		return cv;
	}

	/**
	 * 关闭SQLiteDatabase，释放资源
	 */
	private void closeDatabase() {
		try {
			if (database != null) {
				// Closing the helper closes the database it returned, and clearing both fields
				// makes the next openDatabase create a new helper.
				dbHelper.close();
				database = null;
				dbHelper = null;
			}
		} catch (Exception e) {
			FileLog.logError("CurrentAppDao", "release(): e = " + e.toString());
		}
	}
	
}
