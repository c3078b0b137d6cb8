/*
 * Saves and loads the portal's tab list in a table of the news database, opened through
 * NewsDbHelper3. Every public method locks on the class object, calls ensureOpen to open the file
 * and probe the table, does one operation and closes the database in finally. toContentValues and
 * readTabs map each PortalNewsTabInfo field to a column and back, and updateContext rewrites only
 * the context column.
 */
package app.news.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.belnonor.apps.news.ui.components.PortalNewsTabInfo;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.List;

public class PortalTabStore {
	private static final String TAG = "h";
	private NewsDbHelper3 dbHelper = null;

	private SQLiteDatabase database = null;

	private Context context = null;

	public PortalTabStore(Context context) {
		this.context = context;
	}

	/**
	 * Opens only when database is null, as it is at the start of each call. The probe lists all
	 * eleven columns and throws if the table or any column is missing. In that case the helper is
	 * closed, resetDatabase calls the helper's deleteNewsDb, and getWritableDatabase is called on
	 * the same helper again.
	 */
	private void ensureOpen() {
		if (database == null) {
			dbHelper = new NewsDbHelper3(context,
					"news", null,
					9);
			boolean success = false;
			Cursor cursor = null;
			try {
				database = dbHelper.getWritableDatabase();

				// 试查一行，校验表结构是否完整
				cursor = database.query(NewsDbSchema.getPortalTableName(),
						new String[] { "_id", "id", "text", "url", "type",
								"selected", "displayindex", "positionid",
								"context", "normalBg", "selectBg" }, null,
						null, null, null, null, "1");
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
					dbHelper.close();
					resetDatabase();
					database = dbHelper.getWritableDatabase();

				} catch (Throwable t) {

					FileLog.logError(TAG, "init() 2 t = " + t.toString());
				}
			}
		}
	}

	/**
	 * Builds a helper only when none exists, so this public method also works when called outside
	 * ensureOpen.
	 */
	public void resetDatabase() {
		synchronized (PortalTabStore.class) {
			if (dbHelper == null) {
				dbHelper = new NewsDbHelper3(context,
						"news", null,
						9);
			}
			try {
				dbHelper.deleteNewsDb(context);
			} catch (Throwable t) {

				FileLog.logError(TAG, "init() 2 t = " + t.toString());
			}
		}
	}

	/**
	 * A failed delete returns -1 and calls resetDatabase, whose synchronized block takes the same
	 * class lock this thread already holds, so it does not block.
	 */
	public int deleteAll() {
		synchronized (PortalTabStore.class) {
			ensureOpen();

			int result = 0;
			try {
				result = database
						.delete(NewsDbSchema.getPortalTableName(), null, null);
			} catch (Throwable t) {
				t.printStackTrace();
				resetDatabase();
				result = -1;
			} finally {
				closeDatabase();
			}

			return result;
		}
	}

	/**
	 * A second call does nothing because database is already null, which lets readTabs close early
	 * while the caller's finally still calls it.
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

	/**
	 * Inserts every tab in one transaction. Android's insert returns -1 on a row error instead of
	 * throwing, so false comes back only when something else throws, such as a null list.
	 */
	public boolean addTabs(List<PortalNewsTabInfo> allTabs) {
		synchronized (PortalTabStore.class) {
			ensureOpen();

			boolean ret = true;
			try {

				database.beginTransaction();
				for (PortalNewsTabInfo localTab : allTabs) {
					ContentValues cv = toContentValues(localTab);
					database.insert(NewsDbSchema.getPortalTableName(), "_id", cv);
				}
				database.setTransactionSuccessful();
				database.endTransaction();
			} catch (Exception e) {

				FileLog.logError(TAG, "addResult " + e.toString());
				ret = false;
			} finally {
				closeDatabase();
			}
			return ret;
		}
	}

	public static ContentValues toContentValues(PortalNewsTabInfo item) {
		ContentValues values = new ContentValues();
		// The id column takes getNonZeroTagId rather than tagId, while readTabs puts the stored
		// value back into tagId.
		values.put("id", item.getNonZeroTagId());
		values.put("text", item.tagText);
		values.put("url", item.targetUrl);
		values.put("selected", item.selected ? 1 : 0);
		values.put("type", item.tabType);
		values.put("displayindex", item.displayIndex);
		values.put("positionid", item.positionId);
		values.put("context", item.extraData);
		values.put("normalBg", item.normalIconUrl);
		values.put("selectBg", item.selectIconUrl);
		return values;
	}

	public void updateContext(int posId, String content) {
		synchronized (PortalTabStore.class) {
			ensureOpen();
			try {
				ContentValues values = new ContentValues();
				values.put("context", content);
				// The where clause is built from the int posId, so every row with that positionid
				// gets the new context, and nothing changes when no row matches.
				database.update(NewsDbSchema.getPortalTableName(), values,
						"positionid=" + posId, null);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				closeDatabase();
			}
		}
	}

	/**
	 * Returns null when the query or reading throws, and an empty list for an empty table.
	 */
	public ArrayList<PortalNewsTabInfo> getAllTabs() {
		synchronized (PortalTabStore.class) {
			ensureOpen();
			try {
				Cursor cursor = database.query(
						NewsDbSchema.getPortalTableName(), null, null, null,
						null, null, null, null);
				return readTabs(cursor);
			} catch (Exception e) {

				FileLog.logError(TAG, "getAllLog e = " + e.toString());
			} finally {
				closeDatabase();
			}
			return null;
		}
	}

	/**
	 * Builds one PortalNewsTabInfo per row and reads each column by name, so the column order in
	 * the table does not matter.
	 */
	private ArrayList<PortalNewsTabInfo> readTabs(Cursor cursor) {
		ArrayList<PortalNewsTabInfo> items = new ArrayList<PortalNewsTabInfo>();
		if (cursor == null) {
			return null;
		}
		if (cursor.moveToFirst() == false) {
			cursor.close();
			closeDatabase();
			return items;
		}
		do {
			PortalNewsTabInfo item = new PortalNewsTabInfo();
			item.tagId = cursor.getInt(cursor.getColumnIndex("id"));
			item.tagText = cursor.getString(cursor.getColumnIndex("text"));
			item.targetUrl = cursor.getString(cursor.getColumnIndex("url"));
			item.selected = cursor.getInt(cursor.getColumnIndex("selected")) == 1 ? true
					: false;

			item.tabType = cursor.getInt(cursor.getColumnIndex("type"));
			item.displayIndex = cursor.getInt(cursor
					.getColumnIndex("displayindex"));
			item.positionId = cursor.getInt(cursor
					.getColumnIndex("positionid"));
			item.extraData = cursor.getString(cursor.getColumnIndex("context"));
			item.normalIconUrl = cursor.getString(cursor
					.getColumnIndex("normalBg"));
			item.selectIconUrl = cursor.getString(cursor
					.getColumnIndex("selectBg"));
			items.add(item);
		} while (cursor.moveToNext());
		if (cursor != null) {
			cursor.close();
		}
		return items;
	}
}
