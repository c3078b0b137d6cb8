/*
 * Stores app package records in one SQLite table, looked up by the triple of package name, version
 * name and version code. Each public method locks on the class, opens the database, does one
 * operation and closes it again in a finally block. No connection is kept between calls, and calls
 * from different instances do not overlap. parseCursor turns rows back into PresentItem objects
 * using the same column mapping as insert.
 */
package obterel.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.download.notify.PresentItem;

import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class AppPackageDb {
	private static final String TAG = "a";

	/**
	 * Context used to create the helper on each open.
	 */
	private Context context = null;
	/**
	 * Non-null only between open and close; close resets it so the next call opens the file again.
	 */
	private SQLiteDatabase database;
	private AppPackageDbHelper dbHelper;

	public AppPackageDb(Context context) {
		this.context = context;
	}

	/**
	 * Creates the helper with schema version 2, so AppPackageDbHelper's create or upgrade step
	 * runs here. It then runs a one-row query over every column as a probe. If getWritableDatabase
	 * throws, the error is logged and database stays null for the caller's own try block.
	 */
	private void open() {
		if (this.database == null) {
			this.dbHelper = new AppPackageDbHelper(this.context, "softboxapppackage.db", null, 2);
			Cursor cursor;
			try {
				this.database = this.dbHelper.getWritableDatabase();
				// probe query to make sure the table is usable
				cursor = this.database.query("obterel_apppackage_info",
						new String[] { "DEEPLINK", "DETAIL", "ENDTIME", "FROMTIME", "H5", "INSTALLTIME", "PKG",
								"VERSIONCODE", "VERSIONNAME", "APPNAME", "LOGO" }, null, null, null, null, null, "1");
				if (cursor == null) {
					return;
				}
			} catch (Throwable e) {
				FileLog.logError(TAG, "init() = " + e.toString());
				return;
			}
			cursor.close();
		}
	}

	/**
	 * Sets the given columns on rows that match the triple and returns how many rows changed, or
	 * -1 if the update threw.
	 */
	public int update(String packageName, String packageVersion, int packageVersionCode, ContentValues cv) {
		synchronized (AppPackageDb.class) {
			open();
			try {
				int effectedRow = this.database.update("obterel_apppackage_info", cv,
						"PKG=? AND VERSIONNAME=? AND VERSIONCODE=?", new String[] { String.valueOf(packageName),
								String.valueOf(packageVersion), String.valueOf(packageVersionCode) });

				return effectedRow;
			} catch (Throwable e) {
				e.printStackTrace();
				return -1;
			} finally {
				close();
			}
		}
	}

	/**
	 * Removes every row that matches the triple; errors are printed and otherwise ignored.
	 */
	public void delete(String packageName, String packageVersion, int packageVersionCode) {
		synchronized (AppPackageDb.class) {
			open();
			try {
				this.database.delete("obterel_apppackage_info", "PKG=? AND VERSIONNAME=? AND VERSIONCODE=?",
						new String[] { String.valueOf(packageName), String.valueOf(packageVersion),
								String.valueOf(packageVersionCode) });
			} catch (Throwable e) {
				e.printStackTrace();
			} finally {
				close();
			}
		}
	}

	/**
	 * The version code arrives as a string and is bound as text, like the other two arguments; on
	 * error an empty list is returned.
	 */
	public List<PresentItem> queryByPackage(String pkg, String version, String versionCode) {
		synchronized (AppPackageDb.class) {
			List<PresentItem> assistLogs = new ArrayList<PresentItem>();
			open();
			try {
				Cursor cursor = this.database.query("obterel_apppackage_info", null,
						"PKG=? AND VERSIONNAME=? AND VERSIONCODE=?", new String[] { String.valueOf(pkg),
								String.valueOf(version), String.valueOf(versionCode) }, null, null, null, null);
				assistLogs = parseCursor(cursor);
			} catch (Exception e) {
				FileLog.logError(TAG, "queryByFilePath e = " + e.toString());
				return new ArrayList<PresentItem>();
			} finally {
				close();
			}
			return assistLogs;
		}
	}

	/**
	 * Each field goes to a fixed column: appName to DETAIL, packageName to DEEPLINK,
	 * downloadedBytes to FROMTIME, totalBytes to ENDTIME, timestamp to INSTALLTIME and summary to
	 * H5. The nested DownloadItem fills PKG, VERSIONCODE, VERSIONNAME from pageTitle, APPNAME and
	 * LOGO from downloadUrl.
	 */
	public void insert(PresentItem item) {
		synchronized (AppPackageDb.class) {
			open();
			ContentValues cv = new ContentValues();
			cv.put("DETAIL", item.appName);
			cv.put("DEEPLINK", item.packageName);
			cv.put("FROMTIME", Long.valueOf(item.downloadedBytes));
			cv.put("ENDTIME", Long.valueOf(item.totalBytes));
			cv.put("INSTALLTIME", Long.valueOf(item.timestamp));
			cv.put("H5", item.summary);

			cv.put("PKG", item.item.packageName);
			cv.put("VERSIONCODE", Integer.valueOf(item.item.versionCode));
			cv.put("VERSIONNAME", item.item.pageTitle);
			cv.put("APPNAME", item.item.appName);
			cv.put("LOGO", item.item.downloadUrl);
			try {
				this.database.insert("obterel_apppackage_info", "_id", cv);
			} catch (Exception e) {
				FileLog.logError(TAG, "addLog(final DownloadItem item) e = " + e.toString());
			} finally {
				close();
			}
		}
	}

	/**
	 * Newest rows come first, ordered by descending _id.
	 */
	public List<PresentItem> queryAll() {
		synchronized (AppPackageDb.class) {
			open();
			try {
				Cursor cursor = this.database.query("obterel_apppackage_info", null, null, null, null, null,
						"_id DESC", null);
				return parseCursor(cursor);
			} catch (Exception e) {
				FileLog.logError(TAG, "getAllLog e = " + e.toString());
				// Returns null here, unlike queryByPackage's empty list, so callers must check for
				// both.
				return null;
			} finally {
				close();
			}
		}
	}

	/**
	 * Returns null for a null cursor and an empty list when there are no rows. In the empty case
	 * it also closes the database, and the caller's later close then does nothing because database
	 * is already null.
	 */
	private List<PresentItem> parseCursor(Cursor cursor) {
		List<PresentItem> logs = new ArrayList<PresentItem>();
		if (cursor == null) {
			return null;
		}
		if (!cursor.moveToFirst()) {
			cursor.close();
			close();
			return logs;
		}
		while (!cursor.isAfterLast()) {
			PresentItem temp = new PresentItem();

			int index = -1;
			temp.item = new DownloadItem();
			// A read error leaves the remaining fields at their defaults, but the partly filled
			// item is still added.
			try {

				index = cursor.getColumnIndex("DEEPLINK");
				temp.packageName = StringUtil.nullToEmpty(cursor.getString(index));

				index = cursor.getColumnIndex("H5");
				temp.summary = StringUtil.nullToEmpty(cursor.getString(index));

				index = cursor.getColumnIndex("DETAIL");
				temp.appName = StringUtil.nullToEmpty(cursor.getString(index));

				index = cursor.getColumnIndex("FROMTIME");
				temp.downloadedBytes = cursor.getLong(index);

				index = cursor.getColumnIndex("ENDTIME");
				temp.totalBytes = cursor.getLong(index);

				index = cursor.getColumnIndex("INSTALLTIME");
				temp.timestamp = cursor.getLong(index);

				index = cursor.getColumnIndex("PKG");
				temp.item.packageName = StringUtil.nullToEmpty(cursor.getString(index));

				index = cursor.getColumnIndex("VERSIONNAME");
				temp.item.pageTitle = StringUtil.nullToEmpty(cursor.getString(index));

				index = cursor.getColumnIndex("VERSIONCODE");
				temp.item.versionCode = cursor.getInt(index);

				index = cursor.getColumnIndex("APPNAME");
				temp.item.appName = StringUtil.nullToEmpty(cursor.getString(index));

				index = cursor.getColumnIndex("LOGO");
				temp.item.downloadUrl = StringUtil.nullToEmpty(cursor.getString(index));
			} catch (Exception e) {
			}
			logs.add(temp);
			cursor.moveToNext();
		}

		if (cursor != null) {
			cursor.close();
		}

		return logs;
	}

	/**
	 * Closing the helper closes the database it opened; both references are cleared, so repeated
	 * close calls do nothing.
	 */
	private void close() {
		try {
			if (this.database != null) {
				this.dbHelper.close();
				this.database = null;
				this.dbHelper = null;
			}
		} catch (Exception e) {
			FileLog.logError(TAG, "release(): e = " + e.toString());
		}
	}
}
