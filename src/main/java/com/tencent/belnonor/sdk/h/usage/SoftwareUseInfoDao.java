/*
 * Stores usage records as rows of the software_use_info table in a local SQLite file and reads
 * them back as ReportCounters objects. Each of the five query methods locks on the class, opens
 * the database through openDatabase, runs one operation, then closes it through closeDatabase.
 * openDatabase probes the table's ten columns; when opening or probing throws, it deletes the file
 * and opens again so SoftwareUseInfoHelper recreates an empty table. ReportCounters fields map to
 * columns with unlike names: state to feature_id, count to net_type, limit to succ, label to lc,
 * offset to time, timestamp to current_time, flags to fail_reason, duration to process, tag to
 * paramvalues and code to _id.
 */
package com.tencent.belnonor.sdk.h.usage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;
import java.util.List;

public class SoftwareUseInfoDao {

    /**
     * Both are null between calls; openDatabase sets them and closeDatabase clears them.
     */
    private SoftwareUseInfoHelper dbHelper;
    private SQLiteDatabase database;

    private Context context = null;

    public SoftwareUseInfoDao(Context context) {
        this.context = context;
    }

    /**
     * Does nothing while a database is already open; otherwise it builds a version 4 helper for
     * softuseinfo_log.db and opens a writable connection.
     */
    private void openDatabase() {
        if (database == null) {
            dbHelper = new SoftwareUseInfoHelper(context, "softuseinfo_log.db", null, 4);
            boolean flag = true;
            Cursor cursor = null;

            try {
                database = dbHelper.getWritableDatabase();
                // Selecting every expected column with a limit of one makes a file with no table,
                // or a table lacking a column, throw here rather than during a later insert or
                // read.
                cursor = database.query("software_use_info",
                        new String[]{"_id", "feature_id", "net_type", "succ", "lc", "time", "current_time",
                                "fail_reason", "process", "paramvalues"}, null,
                        null, null, null, null, "1");
            } catch (Throwable t) {
                Logger.e("SoftwareUseInfoDao", "init() = " + t.toString());
                flag = false;
            }
            // The probe only tests the schema, so its rows are discarded unread.
            if (null != cursor) {
                cursor.close();
            }

            // 打开或查询失败时删除数据库文件后重新打开
            if (database == null || !flag) {
                try {
                    // Closing the helper first releases the connection before its file is deleted.
                    dbHelper.close();
                    // resetDatabase reuses this helper because dbHelper is non-null. After
                    // deletion, getWritableDatabase creates a new file and onCreate builds the
                    // table. If this second open also throws, database stays null.
                    resetDatabase();
                    database = dbHelper.getWritableDatabase();
                } catch (Throwable t) {
                    Logger.e("SoftwareUseInfoDao", "init() 2 t = " + t.toString());
                }
            }
        }
    }

    /**
     * 重置数据库文件
     */
    public void resetDatabase() {
        // Creating a helper here opens no connection; it only makes deleteDatabaseFile callable.
        // Failures to delete are logged and ignored.
        if (dbHelper == null) {
            dbHelper = new SoftwareUseInfoHelper(context, "softuseinfo_log.db", null, 4);
        }
        try {
            dbHelper.deleteDatabaseFile(context);
        } catch (Throwable t) {
            Logger.e("SoftwareUseInfoDao", "init() 2 t = " + t.toString());
        }
    }

    /**
     * 删除所有的记录
     */
    public int deleteAllLogs() {
        // The lock is on the class rather than the instance, so separate Dao objects working on
        // the same file are serialized too.
        synchronized (SoftwareUseInfoDao.class) {
            openDatabase();
            // A null where clause deletes every row, and the returned count is the number of rows
            // removed.
            int count = database.delete("software_use_info", null, null);
            closeDatabase();
            return count;
        }
    }

    /**
     * 获取所有的记录
     */
    public List<ReportCounters> getAllLogs() {
        synchronized (SoftwareUseInfoDao.class) {
            // Stays null if the query throws; an empty table gives an empty list instead.
            List<ReportCounters> records = null;
            openDatabase();
            try {
                Cursor cursor = database.query("software_use_info", null,
                        null, null, null, null, null, null);

                records = parseCursor(cursor);
            } catch (Exception e) {
                Logger.e("SoftwareUseInfoDao", "getAllLog e = " + e.toString());
            } finally {
                closeDatabase();
            }
            return records;
        }
    }

    /**
     * 解析游标
     *
     * @param cursor
     * @return 记录列表
     */
    private List<ReportCounters> parseCursor(Cursor cursor) {
        List<ReportCounters> records;
        // A null cursor yields null and an empty cursor yields an empty list.
        if (cursor == null) {
            records = null;
        } else {
            records = new ArrayList<ReportCounters>();
            boolean hasValidContent = cursor.moveToFirst();
            if (!hasValidContent) {
                cursor.close();
                // Closes the database early; the caller's finally block calls closeDatabase again,
                // which then does nothing because database is already null.
                closeDatabase();
            } else {
                while (!cursor.isAfterLast()) {
                    // Each row becomes one ReportCounters; _id is not read, so these records never
                    // get a code.
                    ReportCounters record = new ReportCounters();
                    record.setState(cursor.getInt(cursor
                            .getColumnIndex("feature_id")));
                    record.setCount(cursor
                            .getInt(cursor
                                    .getColumnIndex("net_type")));
                    record.setLimit(cursor.getInt(cursor
                            .getColumnIndex("succ")));
                    record.setLabel(cursor.getString(cursor
                            .getColumnIndex("lc")));
                    record.setTimestamp(cursor.getLong(cursor
                            .getColumnIndex("current_time")));
                    record.setOffset(cursor.getInt(cursor
                            .getColumnIndex("time")));
                    record.setFlags(cursor.getInt(cursor
                            .getColumnIndex("fail_reason")));
                    record.setDuration(cursor.getInt(cursor
                            .getColumnIndex("process")));
                    record.setTag(cursor.getString(cursor
                            .getColumnIndex("paramvalues")));

                    records.add(record);
                    cursor.moveToNext();
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return records;
    }

    /**
     * 插入一条记录
     */
    public long addLog2(
            final ReportCounters softUseInfoEntity
            ) {
        synchronized (SoftwareUseInfoDao.class) {
            // Stays -1 if insert throws; SQLiteDatabase.insert also returns -1 on its own failure.
            long id = -1;
            openDatabase();
            ContentValues v = new ContentValues();
            // _id is left out, so SQLite assigns the next autoincrement key, which insert returns
            // as the row id.
            v.put("feature_id", softUseInfoEntity.getState());
            v.put("lc", softUseInfoEntity.getLabel());
            v.put("net_type", softUseInfoEntity.getCount());
            v.put("succ", softUseInfoEntity.getLimit());
            v.put("time", softUseInfoEntity.getOffset());
            v.put("current_time", softUseInfoEntity.getTimestamp());
            v.put("fail_reason", softUseInfoEntity.getFlags());
            v.put("process", softUseInfoEntity.getDuration());
            v.put("paramvalues",
                    softUseInfoEntity.getTag());
            try {
                // The nullColumnHack _id only matters for an empty ContentValues, which cannot
                // occur here since nine columns are put.
                id = database.insert("software_use_info", "_id", v);
            } catch (Exception e) {
                Logger.e("SoftwareUseInfoDao", "addLog(final SoftUseInfoEntity softUseInfoEntity) e = " + e.toString());
            } finally {
                closeDatabase();
            }
            return id;
        }
    }


    /**
     * Returns the newest row whose feature_id is any entry of featureIds. It returns null when
     * featureIds is null, the cursor is null or the table is empty. If rows exist but none match,
     * the result is a fresh ReportCounters with only its initial values. Example: given rows with
     * _id 7 and feature 30046 and _id 6 and feature 30047, the ids {30047, 30046} return the row
     * with _id 7.
     */
    public ReportCounters getLogByFeatureIds(int[] featureIds) {
        if (featureIds == null) {
            return null;
        }
        ReportCounters ret;
        synchronized (SoftwareUseInfoDao.class) {
            openDatabase();
            ret = new ReportCounters();
            try {
                // Reads the whole table ordered by _id descending and filters in Java, so the
                // first match reached is the latest inserted.
                Cursor cursor = database.query(
                        "software_use_info",
                        null,
                        null,
                        null,
                        null,
                        null,
                        "_id desc",
                        null);
                if (null != cursor) {
                    boolean hasValidContent = cursor.moveToFirst();
                    if (!hasValidContent) {
                        cursor.close();
                        closeDatabase();
                        // The finally block still runs after this return and calls closeDatabase,
                        // which is then a no-op.
                        return null;
                    }
                    // 取最新一条匹配给定特征id的记录
                    while (!cursor.isAfterLast()) {
                        int featureId = cursor.getInt(cursor.getColumnIndex("feature_id"));
                        boolean isTheRespId = false;
                        // Checks every entry without stopping at a hit, so duplicates in
                        // featureIds change nothing.
                        for (int i = 0; i < featureIds.length; ++i) {
                            if (featureId == featureIds[i]) {
                                isTheRespId = true;
                            }
                        }
                        if (!isTheRespId) {
                            cursor.moveToNext();
                            continue;
                        }
                        // _id is copied into code so the record can be handed back to updateLog,
                        // which matches rows on that value.
                        ret.setCode(cursor.getInt(cursor.getColumnIndex("_id")));
                        ret.setState(featureId);
                        ret.setCount(cursor
                                .getInt(cursor
                                        .getColumnIndex("net_type")));
                        ret.setLimit(cursor.getInt(cursor
                                .getColumnIndex("succ")));
                        ret.setLabel(cursor.getString(cursor
                                .getColumnIndex("lc")));
                        ret.setTimestamp(cursor.getLong(cursor
                                .getColumnIndex("current_time")));
                        ret.setOffset(cursor.getInt(cursor
                                .getColumnIndex("time")));
                        ret.setFlags(cursor.getInt(cursor
                                .getColumnIndex("fail_reason")));
                        ret.setDuration(cursor.getInt(cursor
                                .getColumnIndex("process")));
                        ret.setTag(cursor.getString(cursor
                                .getColumnIndex("paramvalues")));
                        break;
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                } else {
                    return null;
                }
            } catch (Exception e) {
                // After an exception, ret is still returned, possibly with only some fields
                // filled.
                Logger.e("SoftwareUseInfoDao", "getLog(int featureId) e = " + e.toString());
            } finally {
                closeDatabase();
            }
            return ret;
        }
    }

    /**
     * 更新一条记录
     */
    public synchronized long updateLog(
            final ReportCounters softUseInfoEntity) {
        synchronized (SoftwareUseInfoDao.class) {
            long rows = 0;
            openDatabase();
            ContentValues v = new ContentValues();
            v.put("feature_id", softUseInfoEntity.getState());
            v.put("lc", softUseInfoEntity.getLabel());
            v.put("net_type", softUseInfoEntity.getCount());
            v.put("succ", softUseInfoEntity.getLimit());
            v.put("time", softUseInfoEntity.getOffset());
            v.put("current_time", softUseInfoEntity.getTimestamp());
            v.put("fail_reason", softUseInfoEntity.getFlags());
            v.put("process", softUseInfoEntity.getDuration());
            v.put("paramvalues",
                    softUseInfoEntity.getTag());
            try {
                // Matches only the row whose _id equals getCode and overwrites all nine data
                // columns. It returns the number of rows changed, which is 0 when no row has that
                // id or the update throws.
                rows = database.update("software_use_info", v,
                        "_id=?",
                        new String[]{String.valueOf(softUseInfoEntity.getCode())});
            } catch (Exception e) {
                Logger.e("SoftwareUseInfoDao", "updateSyncLog e = " + e.toString());
            } finally {
                closeDatabase();
            }
            return rows;
        }

    }

    /**
     * Does nothing when no database is open, so repeated calls, as in parseCursor and the finally
     * blocks, are harmless.
     */
    private void closeDatabase() {
        try {
            if (database != null) {
                // Closing the helper also closes the database it opened, so database is not closed
                // separately.
                dbHelper.close();
                database = null;
                dbHelper = null;
            }
        } catch (Exception e) {
            Logger.e("SoftwareUseInfoDao", "release(): e = " + e.toString());
        }
    }
}
