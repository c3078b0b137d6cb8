/*
 * Stores and reads lists of DownloadItem rows in the pre-download database. Every public operation
 * locks on the class object, so all instances share one lock. Each one opens the database through
 * initDatabase and closes it in its finally block through release2, so no connection stays open
 * between calls. If opening or the probe in initDatabase fails, the file is deleted and opened
 * again so the helper recreates the table.
 */
package com.tencent.belnonor.sdk.softuseinfoupload.processors;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ObteRelPreDownloadInfoDao {

    private SQLiteDatabase database;

    private ObteRelPreDownloadDbHelper dbHelper;

    private Context context = null;

    public ObteRelPreDownloadInfoDao(Context context) {
        this.context = context;
    }

    /**
     * Does nothing if a connection is already open. The probe query names every column, so a
     * missing table or column throws here and marks the database as unusable.
     */
    private void initDatabase() {
        if (database == null) {
            dbHelper = new ObteRelPreDownloadDbHelper(this.context, "softboxpredownloadinfo.db", null, 1);
            boolean databaseOK = false;
            try {
                database = dbHelper.getWritableDatabase();
                Cursor tmp = database.query("obterel_predownload_info", new String[] { "_id", "packagename", "versionname", "versioncode" }, null, null, null, null, null, "1");
                if (tmp != null) {
                    tmp.close();
                }
                databaseOK = true;
            } catch (Throwable t) {
                FileLog.logError("ObteRelPreDownloadInfoDao", "init() = " + t.toString());
            }
            // Recovery path: close the helper, delete the file, then reopen with the same helper,
            // which runs onCreate on the new empty file. Errors here are only logged, and the
            // caller's own operation then fails inside its try block.
            if (database == null || !databaseOK) {
                try {
                    dbHelper.close();
                    resetDatabase();
                    database = dbHelper.getWritableDatabase();
                } catch (Throwable t) {
                    FileLog.logError("ObteRelPreDownloadInfoDao", "init() 2 t = " + t.toString());
                }
            }
        }
    }

    public void resetDatabase() {
        if (dbHelper == null) {
            dbHelper = new ObteRelPreDownloadDbHelper(this.context, "softboxpredownloadinfo.db", null, 1);
        }
        try {
            dbHelper.deleteDatabaseFile(this.context);
        } catch (Throwable t) {
            FileLog.logError("ObteRelPreDownloadInfoDao", "init() 2 t = " + t.toString());
        }
    }

    /**
     * Returns every row, newest first by _id. The list is empty for an empty table, and the result
     * is null if the query fails.
     */
    public List<DownloadItem> getAll() {
        synchronized (ObteRelPreDownloadInfoDao.class) {
            Cursor cursor = null;
            initDatabase();
            try {
                cursor = database.query("obterel_predownload_info", null, null, null, null, null, "_id DESC", null);
                return readItems(cursor);
            } catch (Exception e) {
                FileLog.logError("ObteRelPreDownloadInfoDao", "getAllLog e = " + e.toString());
            } finally {
                release2();
            }
            return null;
        }
    }

    /**
     * Converts each row to a DownloadItem, turning null strings into empty ones, and closes the
     * cursor. Returns null for a null cursor.
     */
    private List<DownloadItem> readItems(Cursor c) {
        List<DownloadItem> retItemList = new ArrayList<DownloadItem>();
        if (c == null) {
            return null;
        }
        if (!c.moveToFirst()) {
            c.close();
            // Closes the connection early on an empty result; the caller's later release2 then
            // finds database null and does nothing.
            release2();
            return retItemList;
        }
        while (!c.isAfterLast()) {
            DownloadItem item = new DownloadItem();
            item.packageName = StringUtil.nullToEmpty(c.getString(c.getColumnIndex("packagename")));
            // The versionname column is carried in the item's pageTitle field, matching what
            // addBatch writes.
            item.pageTitle = StringUtil.nullToEmpty(c.getString(c.getColumnIndex("versionname")));
            item.versionCode = c.getInt(c.getColumnIndex("versioncode"));
            retItemList.add(item);
            c.moveToNext();
        }
        if (c != null) {
            c.close();
        }
        return retItemList;
    }

    /**
     * Inserts all items in one transaction and returns true. If anything throws it returns false,
     * and the finally block ends the transaction without marking it successful, so SQLite rolls
     * every insert back. A null list throws inside the try and also returns false.
     */
    public boolean addBatch(List<DownloadItem> itemList) {
        synchronized (ObteRelPreDownloadInfoDao.class) {
            initDatabase();
            try {
                database.beginTransaction();
                for (DownloadItem item : itemList) {
                    ContentValues values = new ContentValues();
                    values.put("packagename", item.packageName);
                    values.put("versionname", item.pageTitle);
                    values.put("versioncode", item.versionCode);
                    database.insert("obterel_predownload_info", "_id", values);
                }
                database.setTransactionSuccessful();
                database.endTransaction();
            } catch (Exception e) {
                FileLog.logError("ObteRelPreDownloadInfoDao", "addBatch " + e.toString());
                return false;
            } finally {
                // After the normal endTransaction above, inTransaction is false, so this runs only
                // on the failure path.
                if (database != null && database.inTransaction()) {
                    database.endTransaction();
                }
                release2();
            }
            return true;
        }
    }

    private void release2() {
        try {
            if (database != null) {
                dbHelper.close();
                database = null;
                dbHelper = null;
            }
        } catch (Exception e) {
            FileLog.logError("ObteRelPreDownloadInfoDao", "release(): e = " + e.toString());
        }
    }

}
