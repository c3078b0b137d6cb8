/*
 * Keeps a local SQLite mirror of contacts in one table, each row holding a contact's record id, a
 * version number and the contact encoded by VCardCodec. Each public method takes the lock on
 * ContactMirrorStore.class, calls openDatabase, does its work and calls closeDatabase in a finally
 * block, so the database and helper fields live only for one call. The file location is chosen
 * once when the class loads and chosen again when opening fails. If a probe query fails,
 * openDatabase deletes the database file and reopens it empty. Callers use loadVersions and
 * loadEntries to compare against live contacts, and deleteAll with saveEntries to rewrite the
 * mirror.
 */
package contactcache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.AppContext;
import app.transfer.BackupItem;
import com.tencent.belnonor.dao.object.VCardCodec;
import com.tencent.wscl.wslib.platform.FileLog;
import contact.monitor.DeletedContactRecord;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 通讯录镜像缓存工具类
 */
public class ContactMirrorStore {

	/**
	 * 日志TAG
	 */
	public static final String TAG = "c";

	/**
	 * 数据库存放路径
	 */
	protected static String dbPath = "belnonor_contact_mirror.db";
	/**
	 * 数据库存放路径
	 */
	static {
		// Runs at class load and reads AppContext.context; if that is not set yet, the call
		// throws, the Throwable is swallowed and the bare file name stays in dbPath.
		resolveDbPath();
	}

	/**
	 * 上下文
	 */
	protected Context context = null;

	/**
	 * 构造函数
	 * @param context  上下文
	 */
	public ContactMirrorStore(Context context) {
		this.context = context;
	}

	/**
	 * 创建数据库存放路径
	 */
	private static void resolveDbPath() {
		File path = null;
		try { // 保护
			// getExternalFilesDir returns null when shared storage is unavailable, which leads to
			// the bare file name below.
			path = AppContext.context.getExternalFilesDir("");
		} catch (Throwable e) {
		}
		if (path == null) {
			// A bare name makes SQLiteOpenHelper place the file in the app's private databases
			// directory.
			dbPath = "belnonor_contact_mirror.db";
		} else {
			String _dbPath = path.getAbsolutePath();

			File f = new File(_dbPath);
			if (!f.exists()) {
				f.mkdirs();
			}

			f = new File(_dbPath + File.separator + "belnonor_contact_mirror.db");
			if (!f.exists()) {
				try {
					// Creating the empty file up front tests that the directory is writable; if
					// creation returns false or throws, the bare name is used instead.
					if (!f.createNewFile()) {// 创建不出文件
						dbPath = "belnonor_contact_mirror.db";
					} else {
						dbPath = _dbPath + File.separator + "belnonor_contact_mirror.db";
					}
				} catch (IOException e) {
					dbPath = "belnonor_contact_mirror.db";
					e.printStackTrace();
				}
			} else {
				// An existing file is reused as it is, without being checked.
				dbPath = _dbPath + File.separator + "belnonor_contact_mirror.db";
			}
		}
	}

	/**
	 * 安全地关闭数据库
	 */
	protected void closeDatabase() {
		try {
			// Only acts when a database is open; clearing both references makes the next
			// openDatabase build a fresh helper.
			if (this.database != null) {
				this.helper.close();
				this.database = null;
				this.helper = null;
			}
		} catch (Exception e) {
			FileLog.logError(TAG, "release(): e = " + e.toString());
		}
	}

	/**
	 * 打开数据库
	 */
	protected void openDatabase() {
		// 防止多次调用
		if (database == null) {
			helper = new MirrorDbHelper(context, dbPath, null, 1);
			// 试着打开表,判断是执行打卡表失败, 失败则创建表
			boolean success = false;
			Cursor cursor = null;
			try {
				database = helper.getWritableDatabase();
				// Probe query for at most one row over all five columns; it throws if the file
				// cannot be opened or the table or a column is missing, which marks the database
				// unusable.
				cursor = database.query("ctcmrtb", new String[] { BaseConstants.CONTENT_FIELD_ID, BaseConstants.CONTENT_FIELD_RWI,
						BaseConstants.CONTENT_FIELD_VERSION, BaseConstants.CONTENT_FIELD_CONTENT, BaseConstants.CONTENT_FILED_EXTEND }, null,
						null, null, null, null, "1");
				success = true;
			} catch (Throwable t) {
				FileLog.logError(TAG, "init() = " + t.toString());
				// Recomputes dbPath before the retry, so the retry may point at another location,
				// such as the bare name when external storage has gone.
				resolveDbPath();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

			// 创表
			if (database == null || !success) {
				try {
					// Deletes the database file and opens it again, so SQLiteOpenHelper creates a
					// new file and MirrorDbHelper.onCreate builds the table; every mirrored row is
					// lost, and a second failure is only logged.
					helper.close();
					resetDatabase();
					database = helper.getWritableDatabase();
				} catch (Throwable t) {
					FileLog.logError(TAG, "init() 2 t = " + t.toString());
				}
			}
		}
	}

	/**
	 * 重置数据库
	 */
	public void resetDatabase() {
		// Uses the same class lock as the other methods; Java monitors are reentrant, so
		// openDatabase can call this from inside their synchronized blocks.
		synchronized (ContactMirrorStore.class) {

			if (helper == null) {
				helper = new MirrorDbHelper(context, dbPath, null, 1);
			}

			try {
				// The cast holds because this class only ever assigns a MirrorDbHelper to helper.
				MirrorDbHelper _helper = (MirrorDbHelper) helper;
				_helper.deleteDbFile(context);
			} catch (Throwable t) {
				FileLog.logError(TAG, "init() 2 t = " + t.toString());
			}
		}
	}

	/**
	 * 删除所有记录
	 */
	public int deleteAll() {
		synchronized (ContactMirrorStore.class) {

			int deleteAllResult = 0;

			openDatabase();
			try {
				// 数据库不存在,直接返回
				if (database == null)
					return deleteAllResult;
				// A null where clause removes every row and returns how many were removed; the
				// result stays 0 when the database could not be opened or deletion throws.
				deleteAllResult = database.delete("ctcmrtb", null, null);
			} catch (Exception e) {
				FileLog.logError(TAG, "deleteAllResult " + e.toString());
			} finally {
				closeDatabase();
			}
			return deleteAllResult;
		}
	}

	/**
	 * 保存通讯录
	 */
	public boolean saveEntries(List<BackupItem> contacts, Map<String, Integer> versions) {
		synchronized (ContactMirrorStore.class) {

			openDatabase();

			try {
				VCardCodec vc = VCardCodec.getVCard(1);
				// 开启事务
				database.beginTransaction();
				// Each contact becomes a new row; onCreate puts no unique constraint on rwi, so a
				// repeated id gets a second row unless the table was emptied first.
				for (BackupItem contact : contacts) {
					ContentValues cv = new ContentValues();
					cv.put("rwi", contact.getSourceId());
					// An id missing from versions gives null from the map, and the version column
					// is stored as NULL.
					cv.put("version", versions.get(contact.getSourceId()));
					cv.put("content", vc.composeVcard(contact));

					// 插入记录
					database.insert("ctcmrtb", BaseConstants.CONTENT_FIELD_ID, cv);
				}
				// 设置数据库事务操作成功,提交数据库操作
				database.setTransactionSuccessful();
				// 停止事务
				database.endTransaction();
			} catch (Exception e) {
				FileLog.logError(TAG, "addResult " + e.toString());
				// Ending the transaction without setTransactionSuccessful makes SQLite roll back
				// every insert of this call, so the mirror keeps its earlier rows and the method
				// returns false; a null list fails the same way.
				if (database != null && database.inTransaction()) {
					database.endTransaction();
				}
				return false;
			} finally {
				closeDatabase();
			}
			return true;
		}
	}

	/**
	 * 所有条目数
	 */
	public int count() {
		synchronized (ContactMirrorStore.class) {

			openDatabase();

			Cursor cursor = null;
			int result = 0;
			try {
				cursor = database.query("ctcmrtb", new String[] { BaseConstants.CONTENT_FIELD_RWI, BaseConstants.CONTENT_FIELD_VERSION }, null,
						null, null, null, null, null);
				// moveToFirst is false on an empty table, leaving 0; a failing query also returns
				// 0, so callers see it as an empty mirror.
				if (cursor != null && cursor.moveToFirst()) {
					result = cursor.getCount();
				}
				try {
					if (cursor != null)
						cursor.close();
				} catch (Throwable t) {
					t.printStackTrace();
				}
			} catch (Throwable t) {
				t.printStackTrace();
				return 0;
			} finally {
				closeDatabase();
			}

			return result;
		}
	}

	/**
	 * 获取所有通讯录ID及版本号
	 */
	public void loadVersions(Map<String, Integer> versions) {
		synchronized (ContactMirrorStore.class) {

			openDatabase();

			Cursor cursor = null;
			try {
				cursor = database.query("ctcmrtb", new String[] { BaseConstants.CONTENT_FIELD_RWI, BaseConstants.CONTENT_FIELD_VERSION }, null,
						null, null, null, null, null);

				// Adds rwi to version pairs to the caller's map without clearing it; a later row
				// with the same rwi overwrites the earlier value, and an error keeps whatever was
				// added before it.
				if (cursor != null && cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						versions.put(cursor.getString(cursor.getColumnIndex(BaseConstants.CONTENT_FIELD_RWI)),
								cursor.getInt(cursor.getColumnIndex(BaseConstants.CONTENT_FIELD_VERSION)));
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
				FileLog.logError(TAG, "getAllLog e = " + e.toString());
			} finally {
				try {
					if (cursor != null)
						cursor.close();
				} catch (Throwable t) {
					t.printStackTrace();
				}
				closeDatabase();

			}
		}
	}

	/**
	 * 根据id列表获取对应镜象中的内容
	 */
	public List<DeletedContactRecord> loadEntries(List<String> ids) {
		synchronized (ContactMirrorStore.class) {
			openDatabase();
			List<DeletedContactRecord> dataList = new ArrayList<DeletedContactRecord>();
			try {
				int step;
				int numbersLen;
				int numbers;
				List<DeletedContactRecord> result;

				// A null or empty list returns an empty list; the finally block still closes the
				// database.
				if (ids == null || ids.size() == 0) {
					return new ArrayList<DeletedContactRecord>();
				}

				// 每次最多查询250个id
				numbers = ids.size();
				// Queries in chunks of 250 ids: for 600 ids the loop reads subLists [0,250),
				// [250,500) and [500,600), since step 750 is cut back to 600.
				numbersLen = 250;
				if (numbers > numbersLen) {
					int step2;
					for (int k = 0; k < ids.size(); k = step2) {
						step = k + numbersLen;
						if (step > numbers) {
							step = numbers;
						}
						step2 = step;
						result = queryEntries(ids.subList(k, step2));
						if (result != null) {
							dataList.addAll(result);
						}
					}
				} else {
					dataList = queryEntries(ids);
				}
			} catch (Throwable t) {
				// Errors are swallowed and the rows gathered so far are returned.
				t.printStackTrace();
			} finally {
				closeDatabase();
			}
			return dataList;
		}

	}

	/**
	 * Uses the database field as it stands, so it must be called between openDatabase and
	 * closeDatabase, as loadEntries does.
	 */
	private List<DeletedContactRecord> queryEntries(List<String> ids) {
		Cursor cursor = null;

		try {
			List<DeletedContactRecord> result = new ArrayList<DeletedContactRecord>();
			try {
				cursor = database.query("ctcmrtb", null, buildInClause(BaseConstants.CONTENT_FIELD_RWI, ids), null, null, null, null, null);

				if (cursor != null && cursor.moveToFirst()) {
					VCardCodec vc = VCardCodec.getVCard(1);

					while (!cursor.isAfterLast()) {

						byte[] b = cursor.getBlob(cursor.getColumnIndex(BaseConstants.CONTENT_FIELD_CONTENT));
						// Rows with a null or empty content blob, or whose vCard parses to null,
						// are skipped and produce no record.
						if (b != null && b.length > 0) {
							BackupItem contact = vc.parseVcard(b);

							DeletedContactRecord dc = new DeletedContactRecord();
							if (contact != null) {
								dc.source = contact;
								// displayName receives the row's rwi value, not a name from the
								// vCard.
								dc.displayName = cursor.getString(cursor.getColumnIndex(BaseConstants.CONTENT_FIELD_RWI));
								result.add(dc);
							}
						}

						cursor.moveToNext();
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
			return result;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * SQL查询时，IN后的条件，取值是以","分隔的
	 */
	private String buildInClause(String fieldName, List<String> values) {
		// Returns null for a null or empty list, which as a selection means no filter at all. For
		// field rwi and values 3 and 17 it builds "rwi IN (3,17," and the last comma becomes ")",
		// giving "rwi IN (3,17)"; values are inserted as written, without quotes.
		if (values == null || values.size() <= 0)
			return null;
		final int size = values.size();
		StringBuilder sb = new StringBuilder(size * 5 + 19);
		if (size > 0) {
			sb.append(fieldName);
			sb.append(" IN (");
			for (String value : values) {
				sb.append(value);
				sb.append(',');
			}
			sb.setCharAt(sb.length() - 1, ')');
		}
		return sb.toString();
	}

	/**
	 * Column names shared with MirrorDbHelper.onCreate; the table name ctcmrtb is written as a
	 * literal in both files, so a rename must change both.
	 */
	protected static abstract class BaseConstants {
		/** 表主键列 */
		public static final String CONTENT_FIELD_ID = "_id";
		/** 联系人唯一id列(RecordId) */
		public static final String CONTENT_FIELD_RWI = "rwi";
		/** 版本号 */
		public static final String CONTENT_FIELD_VERSION = "version";
		/** 内容列，联系人VCardString */
		public static final String CONTENT_FIELD_CONTENT = "content";
		/** 附加列,备用列 */
		public static final String CONTENT_FILED_EXTEND = "extend";
	}

	/**
	 * 数据库对象
	 */
	protected SQLiteDatabase database;

	/**
	 * 数据库帮组对象
	 */
	protected SQLiteOpenHelper helper;

}
