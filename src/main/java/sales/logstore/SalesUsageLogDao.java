/*
 * Stores, lists and deletes SalesUsageInfoEntity rows in the sales_report_info table of
 * salesusagelog.db. Every public operation takes the class-level lock, opens the database through
 * openDatabase, does its work and closes the database again, so no connection stays open between
 * calls. openDatabase checks the schema with a one-row probe query, and deletes and recreates the
 * file when that check fails. The class passes itself to SalesLogOpenHelper as the
 * TableNameProvider, so the helper and the DAO agree on the table name.
 */
package sales.logstore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.offlinealliance.obj.SalesUsageInfoEntity;
import com.tencent.wscl.wslib.platform.FileLog;
import sales.dbhelper.SalesLogOpenHelper;
import sales.dbhelper.TableNameProvider;

import java.util.ArrayList;
import java.util.List;

public class SalesUsageLogDao extends TableNameProvider {

    /**
     * Maximum number of ids in one DELETE statement; longer lists are split into slices of this
     * size.
     */
    private static int deleteBatchSize = 50;
    private SQLiteDatabase database;
    private SalesLogOpenHelper dbHelper;
    private Context context;

    /**
     * Only stores the context; the database is opened lazily inside each operation.
     */
    protected SalesUsageLogDao(Context context) {
        this.context = context;
    }

    private void openDatabase() {
        // Because each operation closes the database when it finishes, this branch normally runs
        // on every call and builds a fresh helper each time.
        if (database == null) {// 确保database为空时再执行初始化操作
            dbHelper = new SalesLogOpenHelper(context, "salesusagelog.db", null, getVersion(), this);
            Cursor c = null;
            boolean needReset = false;
            try {
                database = dbHelper.getWritableDatabase();
                // Called explicitly because getWritableDatabase runs onCreate only for a newly
                // created file; this makes sure the table also exists in an existing file.
                dbHelper.onCreate(database);
                // The limit of "1" keeps the probe cheap. The query throws if the table or any
                // expected column is missing, which skips the assignment below.
                c = database.query(getTableName(), new String[] { "_id",
                        "type", "sourcetype",
                        "appname", "packagename",
                        "versionname", "versioncode",
                        "certmd5", "isrecommend", "extend",
                        "fail", "filesize", "url",
                        "cmscategoryid", "cmstopicid",
                        "bussinessstream", "cloudext", "channelid" }, null, null, null, null, null, "1");
                // Set only when opening, creating and probing all succeeded; it stays false if any
                // of those steps threw.
                needReset = true;
            } catch (Throwable t) {
                t.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            // Reached when opening or probing failed. The connection is closed, the file is
            // deleted and opened fresh, and SQLiteOpenHelper runs onCreate for the new file, so
            // any stored rows are lost.
            if (database == null || !needReset) {
                try {
                    // 数据库不可用，删除后重建
                    closeDatabase();
                    resetDatabase();
                    database = dbHelper.getWritableDatabase();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
    }

    /**
     * 删除旧数据库文件
     */
    private void resetDatabase() {
        // Takes the same class lock as the public operations, and recreates the helper when
        // closeDatabase has cleared it so that deleteDatabaseFile has an object to be called on.
        synchronized (SalesUsageLogDao.class) {
            if (dbHelper == null) {
                dbHelper = new SalesLogOpenHelper(context, "salesusagelog.db", null, getVersion(), this);
            }
            try {
                dbHelper.deleteDatabaseFile(context);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Closing through the helper releases the connection, and both fields are cleared so the next
     * openDatabase builds everything fresh. When no database is open, this does nothing and leaves
     * dbHelper unchanged.
     */
    private void closeDatabase() {
        try {
            if (database != null) {
                dbHelper.close();
                database = null;
                dbHelper = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps each entity field to its column, storing booleans as 1 or 0, and leaves _id for SQLite
     * to assign. Returns the new row id, or -1 when insert reports an error or throws; the
     * connection is closed in finally whatever the outcome.
     */
    public long insertLog(SalesUsageInfoEntity entity) {
        synchronized (SalesUsageLogDao.class) {
            openDatabase();
            ContentValues values = new ContentValues();
            values.put("type", entity.type);
            values.put("sourcetype", entity.sourceType);
            values.put("appname", entity.appName);
            values.put("packagename", entity.packageName);
            values.put("versionname", entity.versionName);
            values.put("versioncode", entity.versionCode);
            values.put("isrecommend", entity.isRecommend ? 1 : 0);
            values.put("certmd5", entity.certMd5);
            values.put("extend", entity.extend);
            values.put("fail", entity.fail ? 1 : 0);
            values.put("filesize", entity.fileSize);
            values.put("url", entity.url);

            values.put("cmscategoryid", entity.cmsCategoryId);
            values.put("cmstopicid", entity.cmsTopicId);
            values.put("bussinessstream", entity.businessStream);
            values.put("cloudext", entity.cloudExt);
            values.put("channelid", entity.channelId);
            long rowid = -1;
            try {
                rowid = database.insert(getTableName(), null, values);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeDatabase();
            }
            return rowid;
        }

    }

    /**
     * 分批删除日志
     */
    public int deleteLogs(List<SalesUsageInfoEntity> logs) {
        FileLog.logInfo(toString(), "deleteLogBatch " + deleteBatchSize);
        if (logs == null) {
            return 0;
        }
        int impactedRowNum = 0;
        // Example with a batch size of 50 and 120 logs: the slices are [0,50), [50,100) and
        // [100,120). Each slice is deleted under its own lock and connection, and the counts are
        // summed. A list of 0 to 49 goes out in a single call.
        if (logs.size() < deleteBatchSize) {
            impactedRowNum += deleteLogBatch(logs);
        } else {
            for (int i = 0; i < logs.size(); i += deleteBatchSize) {
                List<SalesUsageInfoEntity> subList;
                // Takes a full slice of 50 when at least that many remain from i; otherwise takes
                // the remainder up to the end.
                if (logs.size() >= deleteBatchSize + i) {
                    subList = logs.subList(i, i + deleteBatchSize);
                } else {
                    subList = logs.subList(i, logs.size());
                }
                impactedRowNum += deleteLogBatch(subList);
            }

        }
        return impactedRowNum;
    }

    /**
     * 按_id删除一批日志
     */
    private int deleteLogBatch(List<SalesUsageInfoEntity> logs) {
        FileLog.logInfo(toString(), "doDeleteLog");
        synchronized (SalesUsageLogDao.class) {
            openDatabase();
            // The database is opened before this check, so an empty batch still opens and closes
            // it and returns 0.
            if (logs == null || logs.isEmpty()) {
                closeDatabase();
                return 0;
            }
            int ret = 0;
            try {
                StringBuilder whereStr = new StringBuilder();
                whereStr.append("(");
                // Builds a list such as (3,7,12) from the entity ids, skipping null entries.
                for (SalesUsageInfoEntity entity : logs) {
                    if (entity != null) {
                        whereStr.append(entity.id);
                        whereStr.append(",");
                    }
                }
                // Drops the trailing comma, so "(3,7,12," becomes "(3,7,12".
                whereStr.deleteCharAt(whereStr.length() - 1);
                whereStr.append(")");
                // Returns the number of rows actually removed; ids that are no longer present are
                // simply not counted.
                ret = database.delete(getTableName(), "_id IN " + whereStr.toString(), null);

            } catch (Exception e) {
                // On failure the error is logged and ret stays 0.
                FileLog.logError(toString(), e.toString());
            } finally {
                closeDatabase();
            }
            FileLog.logInfo(toString(), "doDeleteLogs ret=" + ret);
            return ret;
        }

    }

    /**
     * 查询数据库中的所有数据
     */
    public List<SalesUsageInfoEntity> queryAllLogs() {
        synchronized (SalesUsageLogDao.class) {
            openDatabase();
            Cursor c = null;
            // No limit, so every row is loaded; cursorToEntities closes both the cursor and the
            // database.
            c = database.query(getTableName(), new String[] { "_id",
                    "type", "sourcetype", "appname",
                    "packagename", "versionname", "versioncode",
                    "certmd5", "isrecommend", "extend",
                    "fail", "filesize", "url",
                    "cmscategoryid", "cmstopicid",
                    "bussinessstream", "cloudext", "channelid" }, null, null, null, null, null, null);
            return cursorToEntities(c);
        }
    }

    /**
     * Converts rows in order from the first, looking columns up by name, so the order of columns
     * in the query does not matter. Returns null rather than an empty list when the cursor is null
     * or has no rows; the no-rows case also closes the cursor and the database.
     */
    private ArrayList<SalesUsageInfoEntity> cursorToEntities(Cursor c) {
        if (c == null) {
            return null;
        }
        if (!c.moveToFirst()) {
            if (c != null) {
                c.close();
            }
            closeDatabase();
            return null;
        }
        ArrayList<SalesUsageInfoEntity> entities = new ArrayList<>(c.getCount());
        while (!c.isAfterLast()) {
            SalesUsageInfoEntity logEntity = new SalesUsageInfoEntity();

            logEntity.type = c.getInt(c.getColumnIndex("type"));
            logEntity.sourceType = c.getInt(c.getColumnIndex("sourcetype"));

            logEntity.appName = c.getString(c.getColumnIndex("appname"));
            logEntity.packageName = c.getString(c.getColumnIndex("packagename"));
            logEntity.versionName = c.getString(c.getColumnIndex("versionname"));
            logEntity.versionCode = c.getInt(c.getColumnIndex("versioncode"));
            logEntity.certMd5 = c.getString(c.getColumnIndex("certmd5"));
            // Only a stored 1 maps to true; insertLog writes only 1 or 0.
            logEntity.isRecommend = (c.getInt(c.getColumnIndex("isrecommend")) == 1) ? true : false;
            logEntity.extend = c.getString(c.getColumnIndex("extend"));
            logEntity.fail = (c.getInt(c.getColumnIndex("fail")) == 1) ? true : false;
            logEntity.fileSize = c.getInt(c.getColumnIndex("filesize"));
            logEntity.url = c.getString(c.getColumnIndex("url"));

            logEntity.cmsCategoryId = c.getString(c.getColumnIndex("cmscategoryid"));
            logEntity.cmsTopicId = c.getString(c.getColumnIndex("cmstopicid"));
            logEntity.businessStream = c.getString(c.getColumnIndex("bussinessstream"));
            logEntity.cloudExt = c.getString(c.getColumnIndex("cloudext"));
            logEntity.channelId = c.getString(c.getColumnIndex("channelid"));
            // The row id is copied back so that deleteLogs can later remove exactly these rows by
            // _id.
            logEntity.id = c.getLong(c.getColumnIndex("_id"));
            entities.add(logEntity);
            c.moveToNext();
        }
        if (c != null) {
            c.close();
        }
        closeDatabase();
        return entities;
    }

    @Override
    public String getTableName() {
        return "sales_report_info";
    }

    /**
     * Schema version given to each new SalesLogOpenHelper; a value higher than the file's stored
     * version makes SQLiteOpenHelper call onUpgrade.
     */
    public int getVersion() {
        return 1;
    }

}
