/*
 * Reads and writes usage rows in the software_use_info table of softuseinfo_log.db. Each read or
 * write method calls open() first, does one query, insert, update or delete, and then calls
 * closeDatabase. closeDatabase also drops the helper, so the next call builds a fresh one. open()
 * probes the expected columns. If the database cannot be opened or the probe fails, it deletes the
 * file and reopens it, and the helper then recreates the table. Only updateLog is synchronized;
 * the other methods share the database and helper fields without a lock.
 */
package com.tencent.securedownload.sdk.task.usage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * software_use_info表操作
 */
public class SoftwareUseInfoDao {

    private Context context = null;

    private SoftwareUseInfoHelper helper;
    /**
     * Non-null only between open() and closeDatabase(); open() treats null as the sign that it
     * must open again.
     */
    private SQLiteDatabase database;

    public SoftwareUseInfoDao(Context context) {
        this.context = context;
    }

    /**
     * Does nothing while the database is open. The probe selects every column the DAO reads, with
     * limit 1, so a missing column throws here instead of inside a later read.
     */
    private void open() {
        if (database == null) {
            helper = new SoftwareUseInfoHelper(context, "softuseinfo_log.db", null, 4);
            Cursor test = null;
            boolean ok = true;
            try {
                database = helper.getWritableDatabase();
                // 探测表结构是否可用
                test = database.query("software_use_info", new String[] { "_id",
                        "feature_id", "net_type",
                        "succ", "lc",
                        "time", "current_time",
                        "paramvalues" }, null, null, null, null, null, "1");
            } catch (Throwable t) {
                ok = false;
                Logger.e("SoftwareUseInfoDao", "init() = " + t.toString());
            } finally {
                if (test != null) {
                    test.close();
                }
            }
            // Recovery path: helper.close releases any open handle, the file is removed, and
            // getWritableDatabase runs onCreate on a new empty file. If this also fails the error
            // is only logged and database may remain null.
            try {
                if (database == null || !ok) {
                    helper.close();
                    deleteDatabase();
                    database = helper.getWritableDatabase();
                }
            } catch (Throwable t) {
                Logger.e("SoftwareUseInfoDao", "init() 2 t = " + t.toString());
            }
        }
    }

    /**
     * Deletes the whole database file through Context.deleteDatabase, creating a helper first if
     * needed; errors are logged, not thrown.
     */
    public void deleteDatabase() {
        if (helper == null) {
            helper = new SoftwareUseInfoHelper(context, "softuseinfo_log.db", null, 4);
        }
        try {
            helper.removeDatabaseFile(context);
        } catch (Throwable t) {
            Logger.e("SoftwareUseInfoDao", "init() 2 t = " + t.toString());
        }
    }

    /**
     * 删除所有日志
     * 
     * @return int 删除条数
     */
    public int deleteAll() {
        // 打开数据库
        open();
        // A null where clause removes every row; the return value is the number of rows removed.
        int deleteNumber = database.delete("software_use_info", null, null);
        Logger.e("SoftwareUseInfoDao", "删除所有日志:" + deleteNumber);
        // 关闭数据库
        closeDatabase();
        return deleteNumber;
    }

    /**
     * 获得所有日志
     */
    public List<SoftUseInfoEntity> getAllLogs() {
        Cursor cursor = null;
        open();
        try {
            // All columns of all rows, in the table's default order.
            cursor = database.query("software_use_info", null, null, null, null, null, null, null);
            return cursorToList(cursor);
        } catch (Exception e) {
            Logger.e("SoftwareUseInfoDao", "getAllLog e = " + e.toString());
        } finally {
            // The finally block runs after cursorToList has built the list, so closing here does
            // not cut the cursor short.
            closeDatabase();
        }
        // Reached only when the query or conversion threw, so the caller gets null rather than an
        // empty list.
        return null;
    }

    /**
     * 游标转换为list
     * 
     * @param cursor
     * @return List<SoftUseInfoEntity>
     */
    private List<SoftUseInfoEntity> cursorToList(Cursor cursor) {
        // Returns null for a null cursor and an empty list for an empty one, closing the cursor in
        // every non-null case. _id is not read, so each entity's rowId stays 0.
        List<SoftUseInfoEntity> list = new ArrayList<SoftUseInfoEntity>();
        if (cursor == null) {
            list = null;
        } else {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    SoftUseInfoEntity softUseInfoEntity = new SoftUseInfoEntity();

                    softUseInfoEntity.setFeatureId(cursor.getInt(cursor
                            .getColumnIndex("feature_id")));
                    softUseInfoEntity.setNetType(cursor.getInt(cursor
                            .getColumnIndex("net_type")));
                    softUseInfoEntity.setSuccess(cursor.getInt(cursor
                            .getColumnIndex("succ")));
                    softUseInfoEntity.setLocaleCode(cursor.getString(cursor
                            .getColumnIndex("lc")));
                    softUseInfoEntity.setCurrentTime(cursor.getLong(cursor
                            .getColumnIndex("current_time")));
                    softUseInfoEntity.setCostTime(cursor.getInt(cursor
                            .getColumnIndex("time")));
                    softUseInfoEntity.setParamValues(cursor.getString(cursor
                            .getColumnIndex("paramvalues")));

                    list.add(softUseInfoEntity);
                    cursor.moveToNext();
                }
                if (cursor != null) {
                    cursor.close();
                }
            } else {
                // Empty result: the database is closed here as well as in the caller's finally;
                // the second closeDatabase does nothing because database is already null.
                cursor.close();
                closeDatabase();
            }
        }
        return list;
    }

    /**
     * 根据featureId，获取日志
     * 
     * @param featureIds
     *            功能ID数组
     */
    public SoftUseInfoEntity getLogByFeature(final int[] featureIds) {
        // A null array returns null without opening the database.
        if (featureIds == null)
            return null;
        Cursor cursor = null;
        open();
        SoftUseInfoEntity softUseInfoEntity = new SoftUseInfoEntity();
        try {
            // Rows come newest first by _id, so the first match is the latest log for any of the
            // given feature ids.
            cursor = database.query("software_use_info", null, null, null, null, null, "_id"
                    + " desc", null);
            if (cursor == null) {
                return null;
            }
            if (cursor.moveToFirst()) {
                int fIndex = -1;
                while (!cursor.isAfterLast()) {
                    fIndex = cursor.getInt(cursor.getColumnIndex("feature_id"));
                    boolean isExist = false;

                    // Every id is compared even after a match, so duplicates in featureIds change
                    // nothing.
                    for (int i = 0; i < featureIds.length; i++) {
                        if (fIndex == featureIds[i]) {
                            isExist = true;
                        }
                    }

                    // Example: with ids {3, 7} and rows _id 5 (feature 2) then _id 4 (feature 7),
                    // the loop skips _id 5 and fills the entity from _id 4.
                    if (!isExist) {
                        cursor.moveToNext();
                    } else {
                        softUseInfoEntity.setRowId(cursor.getInt(cursor.getColumnIndex("_id")));
                        softUseInfoEntity.setFeatureId(fIndex);
                        softUseInfoEntity.setNetType(cursor.getInt(cursor
                                .getColumnIndex("net_type")));
                        softUseInfoEntity.setSuccess(cursor.getInt(cursor
                                .getColumnIndex("succ")));
                        softUseInfoEntity.setLocaleCode(cursor.getString(cursor
                                .getColumnIndex("lc")));
                        softUseInfoEntity.setCurrentTime(cursor.getLong(cursor
                                .getColumnIndex("current_time")));
                        softUseInfoEntity.setCostTime(cursor.getInt(cursor
                                .getColumnIndex("time")));
                        softUseInfoEntity.setParamValues(cursor.getString(cursor
                                .getColumnIndex("paramvalues")));
                        break;
                    }
                }

                if (cursor != null) {
                    cursor.close();
                }

            } else {
                cursor.close();
                closeDatabase();
                // An empty table yields null, unlike the case where rows exist but none match.
                softUseInfoEntity = null;
            }
        } catch (Exception e) {
            Logger.e("SoftwareUseInfoDao", "getLog(int featureId) e = " + e.toString());
        } finally {
            closeDatabase();
        }
        // If rows exist but none match, the loop runs past the last row and a default entity with
        // rowId 0 is returned instead of null. If an exception is thrown, the entity is returned
        // as far as it was filled.
        return softUseInfoEntity;
    }

    /**
     * 更新日志
     * 
     * @param softUseInfoEntity
     *            SoftUseInfoEntity
     * 
     * @return 数据行
     */
    public synchronized long updateLog(final SoftUseInfoEntity softUseInfoEntity) {
        // 打开数据库
        open();
        // Every column except _id is written. The row is chosen by rowId, so an entity with rowId
        // 0 matches no autoincremented row, and the method returns 0.
        ContentValues values = new ContentValues();

        values.put("feature_id", softUseInfoEntity.getFeatureId());
        values.put("lc", softUseInfoEntity.getLocaleCode());
        values.put("net_type", softUseInfoEntity.getNetType());
        values.put("succ", softUseInfoEntity.getSuccess());
        values.put("time", softUseInfoEntity.getCostTime());
        values.put("current_time", softUseInfoEntity.getCurrentTime());
        values.put("paramvalues", softUseInfoEntity.getParamValues());
        long number = 0;
        try {
            number = database.update("software_use_info", values, "_id" + "=?",
                    new String[] { String.valueOf(softUseInfoEntity.getRowId()) });
        } catch (Exception e) {
            Logger.e("SoftwareUseInfoDao", "updateSyncLog e = " + e.toString());
        } finally {
            closeDatabase();
        }
        return number;
    }

    /**
     * 新增一条收集日志
     * 
     * @param softUseInfoEntity
     *            SoftUseInfoEntity
     */
    public long addLog(final SoftUseInfoEntity softUseInfoEntity) {
        open();
        ContentValues values = new ContentValues();

        values.put("feature_id", softUseInfoEntity.getFeatureId());
        values.put("lc", softUseInfoEntity.getLocaleCode());
        values.put("net_type", softUseInfoEntity.getNetType());
        values.put("succ", softUseInfoEntity.getSuccess());
        values.put("time", softUseInfoEntity.getCostTime());
        values.put("current_time", softUseInfoEntity.getCurrentTime());
        values.put("paramvalues", softUseInfoEntity.getParamValues());

        long number = -1;
        try {
            // The "_id" null-column argument only matters for empty values, and all seven columns
            // are set here. SQLiteDatabase.insert returns the new row id, or -1 on failure without
            // throwing.
            number = database.insert("software_use_info", "_id", values);
            Logger.e("SoftwareUseInfoDao", "插入；" + softUseInfoEntity.getFeatureId() + " " + number);
        } catch (Exception e) {
            Logger.e("SoftwareUseInfoDao", "addLog(final SoftUseInfoEntity softUseInfoEntity) e = " + e.toString());
        } finally {
            closeDatabase();
        }
        return number;
    }

    /**
     * Closing the helper closes the database it opened. Nulling both fields makes the next open()
     * build a new helper and rerun the column probe.
     */
    private void closeDatabase() {
        if (database != null) {
            helper.close();
            database = null;
            helper = null;
        }
    }
}
