/*
 * Records which news titles have been read, in the newsread table of the "news" database at
 * version 9. addResult and getAllTitles lock on the class, open the database, do their work and
 * close it again, so no connection is held between those calls and all instances share one lock.
 * getAllTitles returns the stored titles as a set, so repeated titles collapse into one entry.
 */
package app.news.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.HashSet;

/**
 * 已读新闻标题的存储
*/
public class ReadLogStore {

    private static final String TAG = "b";
	private Context context = null;
	/**
	 * database and newsDbHelper are null while closed; openDatabase sets them and closeDatabase
	 * clears both.
	 */
	private SQLiteDatabase database = null;
	private NewsDbHelper newsDbHelper;

    public ReadLogStore(Context privateContext) {
		this.context = privateContext;
	}

	/**
	 * Does nothing when a database is already open. After opening, it creates the table if needed
	 * and runs a probe query. If opening or the probe fails, the table is dropped and
	 * getWritableDatabase is called again.
	 */
	private void openDatabase() {
		if (database == null) {
			// Version 9 matches the highest step in NewsDbSchema.upgradeTables, so an older
			// database is migrated through NewsDbHelper.onUpgrade when it is opened.
			newsDbHelper = new NewsDbHelper(context, "news" , null, 9);

            boolean success = false;
            Cursor resultCursor = null;
            try {
                database = newsDbHelper.getWritableDatabase();
                try {
                    String creattablesql = "CREATE TABLE IF NOT EXISTS " + NewsDbSchema.getReadTableName() +
                            " (_id INTEGER PRIMARY KEY AUTOINCREMENT,TITLE VARCHAR(200),POSITIONID INTEGER)";
                    database.execSQL(creattablesql);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                // The limit "1" keeps the probe to at most one row; it only checks that the table
                // and its three columns can be queried.
                resultCursor = database.query(NewsDbSchema.getReadTableName(),
                        new String[]{ "_id", "TITLE" ,"POSITIONID" },
                        null, null, null, null, null, "1");
                success = true;
            } catch (Throwable t) {
                FileLog.logError(TAG, "init() = " + t.toString());
            }
            if (resultCursor != null) {
                resultCursor.close();
            }

            if (database == null || !success) {
                try {
                    clearTable();
                    database = newsDbHelper.getWritableDatabase();
                } catch (Throwable t) {
                    FileLog.logError(TAG, "init() 2 t = " + t.toString());
                }
            }
		}
	}

	/**
	 * Duplicate titles are stored as separate rows. insert reports failure through its return
	 * value, which is not checked, so true means only that no exception was thrown. The database
	 * is closed in finally either way.
	 */
	public boolean addResult(String title, int positionID) {
		synchronized (ReadLogStore.class) {
			openDatabase();

			try {
				database.beginTransaction();
				
				ContentValues values = new ContentValues();
                values.put("TITLE", title);
                values.put("POSITIONID", positionID);
                database.insert(NewsDbSchema.getReadTableName(), "_id", values);
                database.setTransactionSuccessful();
				database.endTransaction();
                return true;
            } catch (Exception e) {
                FileLog.logError(TAG, "addResult " + e.toString());
                return false;
            } finally {
				closeDatabase();
			}
		}
	}

    /**
     * Returns null if the query throws; otherwise it returns the set built by readTitles.
     */
    public HashSet<String> getAllTitles() {
        synchronized (ReadLogStore.class) {
            openDatabase();

            try {
                Cursor c = database.query(NewsDbSchema.getReadTableName(), null,
                        null, null, null, null, null, null);

                return readTitles(c);
            } catch (Exception e) {
                FileLog.logError(TAG, "getAllLog e = " + e.toString());
                return null;
            } finally {
                closeDatabase();
            }
        }
	}

    /**
     * Returns null for a null cursor and an empty set when there are no rows; null TITLE values
     * become empty strings, so they count as one empty title.
     */
    private HashSet<String> readTitles(Cursor c) {
        HashSet<String> results = new HashSet<String>();
		if (c == null) {
            return null;
		}

        if (!c.moveToFirst()) {
            c.close();
            closeDatabase();
            return results;
        }
		
        while (!c.isAfterLast()) {
            String title = StringUtil.nullToEmpty(c.getString(c.getColumnIndex("TITLE")));
            results.add(title);
			c.moveToNext();
		}
		
		if (c != null) {
			c.close();
		}
        return results;
	}

    /**
     * Drops the read table. Exceptions from DROP TABLE, for example when the table does not exist,
     * propagate to the caller, because only a finally block follows.
     */
    public void clearTable() {
		synchronized (ReadLogStore.class) {
			// Opens the database when it is closed. The next openDatabase recreates the dropped
			// table through CREATE TABLE IF NOT EXISTS.
			boolean opened = database == null && newsDbHelper == null;
			if (opened) {
				openDatabase();
			}
			try {
				String dropTableString = "DROP TABLE " + NewsDbSchema.getReadTableName();
				this.database.execSQL(dropTableString);
			} finally {
				if (opened) {
					closeDatabase();
				}
			}
        }
    }
	
	
	/**
	 * Closing the helper closes its database; both references are cleared so that the next
	 * openDatabase builds a new helper.
	 */
	private void closeDatabase() {
		try {
			if (database != null) {
				newsDbHelper.close();
				database = null;
				newsDbHelper = null;
            }
        } catch (Exception e) {
            FileLog.logError(TAG, "release(): e = " + e.toString());
        }
    }

}
