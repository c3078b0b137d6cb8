/*
 * Stores and reads behavior records in one SQLite table, opening a short-lived connection for each
 * call. Each write and delete takes the class-wide lock, opens the database through openDatabase,
 * runs one statement and releases the helper through closeDatabase. The dbHelper and database
 * fields therefore only hold values inside that lock. openDatabase probes the table first; if the
 * probe fails, it deletes the file and reopens it so the helper's onCreate rebuilds the schema.
 * The two query methods turn their cursors into records through readRecords.
 */
package garvara;

import brarero.BehaviorRecord;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class BehaviorDao {
    /**
     * Both dbHelper and database are set by openDatabase and cleared by closeDatabase.
     */
    private GarvaRaHelper dbHelper;
    private SQLiteDatabase database;
    private Context context = null;

    public BehaviorDao(Context context) {
        this.context = context;
    }

    private void openDatabase() {
        // A connection is opened only when none is held, so a repeated call inside the same locked
        // operation reuses it.
        if (database == null) {
            dbHelper = new GarvaRaHelper(context, "softboxuserbehaviormonitor.db", null, 1);
            boolean isCurDatabaseValid = false;
            try {
                database = dbHelper.getWritableDatabase();
                // The probe reads at most one row over the four expected columns. Any failure,
                // such as a file that is not a valid database or has no such table, leaves
                // isCurDatabaseValid false.
                Cursor cursor = database.query("obterel_user_behavior_monitor", new String[]{"_id"
                                , "type", "packagename", "inserttime"},
                        null, null, null, null, null, "1");
                if (cursor != null) {
                    cursor.close();
                }
                isCurDatabaseValid = true;
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                // 如果数据库文件是不合法文件时，需要删除数据库文件之后重新创建
                if (database == null || !isCurDatabaseValid) {
                    // The helper is closed and database nulled before the file is deleted, and the
                    // next getWritableDatabase then creates a fresh file and runs onCreate. If
                    // this also throws, database stays null, which the query and delete methods
                    // check for.
                    try {
                        dbHelper.close();
                        database = null;
                        deleteDatabase();
                        database = dbHelper.getWritableDatabase();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * This is also the recovery step of openDatabase; errors are only printed.
     */
    public void deleteDatabase() {
        try {
            context.deleteDatabase("softboxuserbehaviormonitor.db");
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    public long insert(BehaviorRecord record) {
        long result = -1;
        // The lock is on the class rather than the instance because callers create a new
        // BehaviorDao for each operation, so only a class lock serializes use of the shared file.
        synchronized (BehaviorDao.class) {
            openDatabase();
            ContentValues values = new ContentValues();
            values.put("type", record.type);
            values.put("packagename", record.packageName);
            values.put("inserttime", record.insertTime);

            try {
                // Returns the new row id, or -1 when insert fails. If database is null, the
                // exception is caught and -1 is kept.
                result = database.insert("obterel_user_behavior_monitor", "_id", values);
            } catch (Exception exception) {
                exception.printStackTrace();
            } finally {
                closeDatabase();
            }
        }

        return result;
    }

    public void update(BehaviorRecord record) {
        synchronized (BehaviorDao.class) {
            openDatabase();
            ContentValues values = new ContentValues();
            values.put("type", record.type);
            values.put("packagename", record.packageName);
            values.put("inserttime", record.insertTime);

            try {
                // Rows are matched on package name and type, not id, so every row for that pair
                // gets the record's insertTime; record.id is ignored.
                database.update("obterel_user_behavior_monitor", values, "packagename=? AND type=? ", new String[]{record.packageName, String.valueOf(record.type)});
            } catch (Exception exception) {
                exception.printStackTrace();
            } finally {
                closeDatabase();
            }
        }
    }

    /**
     * Both fields are nulled so the next openDatabase builds a new helper instead of reusing a
     * closed one.
     */
    private void closeDatabase() {
        try {
            if (database != null) {
                dbHelper.close();
                database = null;
                dbHelper = null;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * The id arrives as a string because it is bound as a selection argument; an id with no
     * matching row deletes nothing.
     */
    public void deleteById(String id) {
        synchronized (BehaviorDao.class) {
            openDatabase();
            if (database != null) {
                database.delete("obterel_user_behavior_monitor", "_id=?", new String[]{id});
            }
            closeDatabase();
        }
    }

    public List<BehaviorRecord> queryByPackageAndType(BehaviorRecord record) {
        synchronized (BehaviorDao.class) {
            List<BehaviorRecord> recordList = null;
            openDatabase();
            if (database != null) {
                // A null column list returns all four columns, which readRecords looks up by name.
                Cursor cursor = database.query("obterel_user_behavior_monitor", null, "packagename=? AND type=?", new String[]{record.packageName, String.valueOf(record.type)}, null, null, null);
                recordList = readRecords(cursor);
            }

            // Returns null when no connection could be opened, and an empty list when no row
            // matches.
            return recordList;
        }
    }

    public List<BehaviorRecord> queryAll() {
        synchronized (BehaviorDao.class) {
            List<BehaviorRecord> recordList = null;
            openDatabase();
            if (database != null) {
                Cursor cursor = database.query("obterel_user_behavior_monitor", null, null, null, null, null, null);
                recordList = readRecords(cursor);
            }

            return recordList;
        }
    }


    /**
     * Walks the cursor from its first row and builds one record per row; the cursor is closed in
     * finally on every path that has one.
     */
    private List<BehaviorRecord> readRecords(Cursor cursor) {
        List<BehaviorRecord> ret = new ArrayList<BehaviorRecord>();
        if (cursor == null) {
            if (cursor != null) {
                cursor.close();
            }

            return null;
        } else {
            try {
                if (!cursor.moveToFirst()) {
                    cursor.close();
                    closeDatabase();
                    return ret;
                } else {
                    while (!cursor.isAfterLast()) {
                        String packageName = cursor.getString(cursor.getColumnIndex("packagename"));
                        int type = cursor.getInt(cursor.getColumnIndex("type"));
                        // inserttime is declared VARCHAR, so it is read as a string and parsed. A
                        // value that does not parse throws, and the catch returns the records read
                        // so far.
                        long insertTime = Long.valueOf(cursor.getString(cursor.getColumnIndex("inserttime")));
                        int id = cursor.getInt(cursor.getColumnIndex("_id"));
                        BehaviorRecord record = new BehaviorRecord(id, type, packageName, insertTime);
                        ret.add(record);
                        cursor.moveToNext();
                    }

                    return ret;
                }
            } catch (Exception exception) {
                return ret;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

            }
        }
    }

}
