/*
 * Stores page timing log records in a local SQLite table and reads, updates and deletes them. Each
 * public operation takes a lock on the NoBuriedDao class object, opens the database through
 * openDatabase, runs one statement and closes the database again. As a result, no connection stays
 * open between calls, and two instances never run statements at the same time. openDatabase checks
 * the table by querying all its columns and resets the database when that check fails.
 */
package com.tencent.belnonor.common.nordebex.ext.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.List;

final class NoBuriedDao {

    /**
     * Kept only to build a new helper each time the database is opened.
     */
    private Context context;
    /**
     * Non-null means the database is open; closeDatabase sets it back to null.
     */
    private SQLiteDatabase database;
    private NoBuriedDbHelper dbHelper;

    NoBuriedDao(final Context context) {
        this.context = context;
    }

    /**
     * Returns at once when already open. Otherwise a new helper opens the file and a one-row probe
     * query names every column this class reads or writes, so a table missing one of them throws
     * here rather than in a later statement.
     */
    private void openDatabase() {
        if (database != null) {
            return;
        }
        boolean isDbOpen = false;
        dbHelper = new NoBuriedDbHelper(context, "no_buried_log.db", null, 1);
        try {
            database = dbHelper.getWritableDatabase();
            Cursor cursor = null;
            try {
                cursor = database.query("no_buried_info"
                        , new String[] {"_id","_channel", "phone_type", "phone_type_sub", "brand", "model", "os_version"
                                , "imsi", "lc", "buildNo", "ui_id", "time1", "time2"}
                        , null, null, null, null, null, "1");
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            isDbOpen = true;
        } catch (Throwable t) {
            FileLog.logError("NoBuriedDao","init() = " + t.toString());
        }
        // The table could not be read: reset the database and open it again
        if (database == null || !isDbOpen) {
            try {
                dbHelper.close();
                resetDbHelper();
                // If this also fails, database stays null and each caller's catch absorbs the
                // exception from using it; the next call runs the whole open sequence again.
                database = dbHelper.getWritableDatabase();
            } catch (Throwable t) {
                FileLog.logError("NoBuriedDao","init() 2 t = " + t.toString());
            }
        }
    }

    /**
     * Builds a helper only if none exists, then asks it to reset the database; a failure is logged
     * and the caller still tries to open the database.
     */
    private void resetDbHelper() {
        if (dbHelper == null) {
            dbHelper = new NoBuriedDbHelper(context, "no_buried_log.db", null, 1);
        }
        try {
            dbHelper.resetDatabase(context);
        } catch (Throwable t) {
            FileLog.logError("NoBuriedDao","init() 2 t = " + t.toString());
        }
    }

    /**
     * Returns every row as a NoBuriedLog, or null when the table is empty or the query fails; the
     * finally block closes the database on every path.
     */
    List<NoBuriedLog> queryAllLogs() {
        synchronized (NoBuriedDao.class) {
            openDatabase();
            Cursor cursor = null;
            try {
                cursor = database.query("no_buried_info", null, null, null, null, null, null, null);
                return readLogs(cursor);
            } catch (Exception e) {
                FileLog.logError("NoBuriedDao","getAllLog e = " + e.toString());
                return null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                closeDatabase();
            }
        }
    }

    private List<NoBuriedLog> readLogs(final Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        // An empty table yields null rather than an empty list; the caller's finally closes the
        // cursor again, and its closeDatabase does nothing because database is already null.
        if (!cursor.moveToFirst()) {
            cursor.close();
            closeDatabase();
            return null;
        }
        List<NoBuriedLog> list = new ArrayList<>(cursor.getCount());
        while (!cursor.isAfterLast()) {
            NoBuriedLog log = new NoBuriedLog();
            // Columns are found by name, so their order in the table does not matter; _id is not
            // read.
            log.channel = cursor.getString(cursor.getColumnIndex("_channel"));
            log.phoneType = cursor.getInt(cursor.getColumnIndex("phone_type"));
            log.phoneTypeSub = cursor.getInt(cursor.getColumnIndex("phone_type_sub"));
            log.brand = cursor.getString(cursor.getColumnIndex("brand"));
            log.model = cursor.getString(cursor.getColumnIndex("model"));
            log.osVersion = cursor.getString(cursor.getColumnIndex("os_version"));
            log.imsi = cursor.getString(cursor.getColumnIndex("imsi"));
            log.lc = cursor.getString(cursor.getColumnIndex("lc"));
            log.buildNo = cursor.getInt(cursor.getColumnIndex("buildNo"));

            log.uiId = cursor.getInt(cursor.getColumnIndex("ui_id"));
            log.time1 = cursor.getLong(cursor.getColumnIndex("time1"));
            log.time2 = cursor.getLong(cursor.getColumnIndex("time2"));

            list.add(log);
            cursor.moveToNext();
        }
        return list;
    }

    /**
     * The insert result is only logged; SQLite's -1 for a failed insert is not passed back to the
     * caller.
     */
    void insertLog(final NoBuriedLog log) {
        synchronized (NoBuriedDao.class) {
            openDatabase();
            ContentValues values = new ContentValues();
            values.put("_channel", log.channel);
            values.put("phone_type", log.phoneType);
            values.put("phone_type_sub", log.phoneTypeSub);
            values.put("brand", log.brand);
            values.put("model", log.model);
            values.put("os_version", log.osVersion);
            values.put("imsi", log.imsi);
            values.put("lc", log.lc);
            values.put("buildNo", log.buildNo);
            values.put("ui_id", log.uiId);
            values.put("time1", log.time1);
            values.put("time2", log.time2);
            try {
                long addRetCode = database.insert("no_buried_info", "_id", values);
                FileLog.logInfo("NoBuriedDao","addLog() addRetCode = " + addRetCode);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeDatabase();
            }
        }
    }

    /**
     * Sets time2 on every row with this ui_id, not only the newest. Example: two rows with ui_id 7
     * and time2 -1 both get time2 5000 after updateLogTime(7, 5000).
     */
    void updateLogTime(final int ui_id, final long time2) {
        synchronized (NoBuriedDao.class) {
            openDatabase();
            ContentValues values = new ContentValues();
            values.put("time2", time2);
            try {
                database.update("no_buried_info", values, "ui_id=?", new String[]{String.valueOf(ui_id)});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeDatabase();
            }
        }
    }

    /**
     * Deletes every row whose time2 differs from retainTime2 and keeps the rest. Example: with
     * rows whose time2 values are -1, 300 and 900, deleteLogsExcept(-1) removes the last two.
     */
    void deleteLogsExcept(final long retainTime2) {
        synchronized (NoBuriedDao.class) {
            try {
                openDatabase();
                int deleteLogNumber = database.delete("no_buried_info", "time2!=?", new String[]{String.valueOf(retainTime2)});
                FileLog.logInfo("NoBuriedDao","deleteAllLog() deleteLogNumber = " + deleteLogNumber);
                closeDatabase();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Closing the helper closes its database; both references are dropped, so the next
     * openDatabase builds a new helper and repeats the probe query. Does nothing when the database
     * is not open.
     */
    private void closeDatabase() {
        try {
            if (database != null) {
                dbHelper.close();
                database = null;
                dbHelper = null;
            }
        } catch (Exception e) {
            FileLog.logError("NoBuriedDao", "release(): e = " + e.toString());
        }
    }
}
