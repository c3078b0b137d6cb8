/*
 * SQLiteOpenHelper for the contact mirror database: onCreate builds the single table ctcmrtb from
 * the column names in ContactMirrorStore.BaseConstants, and deleteDbFile removes the file named by
 * ContactMirrorStore.dbPath.
 */
package contactcache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.wscl.wslib.platform.FileLog;

/**
 * 通讯录镜像数据库帮组类
 * 
 */
public class MirrorDbHelper extends SQLiteOpenHelper {

	/**
	 * 日志TAG
	 */
	private static final String TAG = "d";

	/**
	 * 构造函数
	 * 
	 * @param context 上下文
	 * @param name 数据库名称
	 * @param factory 游标工厂
	 * @param version 数据库版本
	 */
	public MirrorDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		// name may be an absolute path or a bare file name, as chosen by
		// ContactMirrorStore.resolveDbPath.
		super(context, name, factory, version);
	}

	/**
	 * 创表
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		FileLog.logInfo(TAG, "onCreate");
		// IF NOT EXISTS lets this run on a file that already has the table; SQLite does not
		// enforce the VARCHAR lengths, and any error is logged rather than thrown.
		StringBuffer buf = new StringBuffer("CREATE TABLE IF NOT EXISTS ");
		buf.append("ctcmrtb");
		buf.append(" (");
		buf.append(ContactMirrorStore.BaseConstants.CONTENT_FIELD_ID);
		buf.append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		buf.append(ContactMirrorStore.BaseConstants.CONTENT_FIELD_RWI);
		buf.append(" VARCHAR(100),");
		buf.append(ContactMirrorStore.BaseConstants.CONTENT_FIELD_VERSION);
		buf.append(" INTEGER,");
		buf.append(ContactMirrorStore.BaseConstants.CONTENT_FIELD_CONTENT);
		buf.append(" BLOB,");
		buf.append(ContactMirrorStore.BaseConstants.CONTENT_FILED_EXTEND);
		buf.append(" VARCHAR(2000))");
		try {
			db.execSQL(buf.toString());
		} catch (Exception e) {
			FileLog.logError(TAG, "onCreate(), " + e.toString());
		}
	}

	/**
	 * 版本升级
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only logs, so a raised version number leaves the existing table unchanged.
		FileLog.logInfo(TAG, "onUpgrade");
	}

	/**
	 * 删除
	 * 
	 * @param context 上下文
	 * @return 是否删除成功
	 */
	public boolean deleteDbFile(Context context) {
		// Reads dbPath when called, so it follows any path recomputed since this helper was built;
		// returns false when no file was deleted.
		return context.deleteDatabase(ContactMirrorStore.dbPath);
	}

}
