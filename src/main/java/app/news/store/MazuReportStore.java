/*
 * Saves and reads report records in the newsmazure SQLite database. Each public method locks on
 * the class object, calls ensureOpen to open the file and check the table, does one delete, insert
 * or query, and then calls closeDatabase in finally, so no connection is kept between calls.
 * toContentValues and readReports are the two halves of one field mapping: content goes to
 * CONTEXT, extra to DISPLAYPOS, scene to POSITIONID, and action to REPORTTYPE in its integer form,
 * rebuilt with ReportAction.fromInt.
 */
package app.news.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.belnonor.apps.news.object.NewsMazuReportInfo;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;

public class MazuReportStore {
	private static final String TAG = "f";
	private MazuReportDbHelper dbHelper = null;

	private SQLiteDatabase database = null;

	private Context context = null;

	public MazuReportStore(Context context) {
		this.context = context;
	}

	/**
	 * Opens only when database is null, which holds at the start of every public call because
	 * closeDatabase clears it. The one-row probe names all five columns and throws if the table or
	 * a column is missing; success then stays false, and the file is deleted and reopened so the
	 * helper's onCreate builds a fresh table.
	 */
	private void ensureOpen() {
		if (database == null) {
			dbHelper = new MazuReportDbHelper(context,
					"newsmazure", null,
					1);
			boolean success = false;
			Cursor cursor = null;
			try {
				database = dbHelper.getWritableDatabase();

				// 试查一行，校验表结构是否完整
				cursor = database.query(
						NewsDbSchema.getMazureTableName(), new String[] {
								"_id", "CONTEXT", "DISPLAYPOS",
								"POSITIONID", "REPORTTYPE" }, null, null,
						null, null, null, "1");
				success = true;

			} catch (Throwable t) {
				FileLog.logError(TAG, "init() = " + t.toString());
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

			// 打开失败或表结构异常时删除数据库后重新打开
			if (database == null || !success) {
				try {
					// The helper is closed before its file is deleted; getWritableDatabase on the
					// same helper then creates a new file.
					dbHelper.close();
					resetDatabase();
					database = dbHelper.getWritableDatabase();

				} catch (Throwable t) {

					FileLog.logError(TAG, "init() 2 t = " + t.toString());
				}
			}
		}
	}

	public void resetDatabase() {
		synchronized (MazuReportStore.class) {
			// A helper built here under the name news is used only for its deleteDatabase, which
			// removes newsmazure either way.
			if (dbHelper == null) {
				dbHelper = new MazuReportDbHelper(context,
						"news", null,
						1);
			}
			try {
				dbHelper.deleteDatabase(context);
			} catch (Throwable t) {

				FileLog.logError(TAG, "init() 2 t = " + t.toString());
			}
		}
	}

	public int deleteAll() {
		synchronized (MazuReportStore.class) {
			ensureOpen();

			int result = 0;
			try {
				result = database.delete(
						NewsDbSchema.getMazureTableName(), null, null);
			} catch (Throwable t) {
				t.printStackTrace();
			} finally {
				closeDatabase();
			}

			return result;
		}
	}

	/**
	 * A second call does nothing because database is already null, so readReports can close early
	 * while the caller's finally still runs.
	 */
	private void closeDatabase() {
		try {
			if (database != null) {
				dbHelper.close();
				database = null;
				dbHelper = null;
			}
		} catch (Exception e) {

			FileLog.logError(TAG, "release(): e = " + e.toString());
		}
	}

	public boolean addReport(NewsMazuReportInfo report) {
		synchronized (MazuReportStore.class) {
			ensureOpen();

			boolean ret = true;
			try {
				ContentValues cv = toContentValues(report);
				database.insert(
						NewsDbSchema.getMazureTableName(),
						"_id", cv);
			} catch (Throwable t) {
				t.printStackTrace();
				ret = false;
			} finally {
				closeDatabase();
			}
			return ret;
		}
	}

	public static ContentValues toContentValues(NewsMazuReportInfo report) {
		ContentValues values = new ContentValues();
		values.put("CONTEXT", report.content);
		values.put("DISPLAYPOS", report.extra);
		values.put("POSITIONID", report.scene);
		values.put("REPORTTYPE", report.action.toInt());
		return values;
	}

	public ArrayList<NewsMazuReportInfo> getAllReports() {
		synchronized (MazuReportStore.class) {
			ensureOpen();
			try {
				Cursor cursor = database.query(
						NewsDbSchema.getMazureTableName(), null, null, null,
						null, null, null, null);
				return readReports(cursor);
			} catch (Exception e) {

				FileLog.logError(TAG, "getAllLog e = " + e.toString());
			} finally {
				closeDatabase();
			}
			// Reached only when the query or reading threw, so callers get null on error but an
			// empty list for an empty table.
			return null;
		}
	}

	/**
	 * Returns null for a null cursor and an empty list when there are no rows; that empty path
	 * closes the cursor and the database itself.
	 */
	private ArrayList<NewsMazuReportInfo> readReports(Cursor cursor) {
		ArrayList<NewsMazuReportInfo> reports = new ArrayList<NewsMazuReportInfo>();
		if (cursor == null) {
			return null;
		}
		if (cursor.moveToFirst() == false) {
			cursor.close();
			closeDatabase();
			return reports;
		}
		do {
			NewsMazuReportInfo report = new NewsMazuReportInfo();
			report.extra = cursor.getInt(cursor.getColumnIndex("DISPLAYPOS"));
			report.content = cursor.getString(cursor.getColumnIndex("CONTEXT"));
			report.scene = cursor.getInt(cursor
					.getColumnIndex("POSITIONID"));
			report.action = NewsMazuReportInfo.ReportAction.fromInt(cursor.getInt(cursor
					.getColumnIndex("REPORTTYPE")));
			reports.add(report);
		} while (cursor.moveToNext());
		if (cursor != null) {
			cursor.close();
		}
		return reports;
	}
}
