/*
 * Stores and reads usage-log rows in softboxusagelog.db through ObteRelUsageDaoHelper. Each public
 * read or write locks on the ObteRelUsageInfoDao class, opens the database with init, does its
 * work and closes it again with release. As a result, no connection stays open between calls, and
 * separate DAO instances still take turns. init also checks the schema with a probe query and
 * rebuilds the file when that check fails. Rows go in from ObteRelUsageInfoEntity objects and come
 * back as them, with booleans stored as 1 or 0.
 */
package com.tencent.transferqqpim.sdk.softuseinfoupload.processors;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.wscl.common.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class ObteRelUsageInfoDao {
    public static final String DB_NAME = "softboxusagelog.db";
    public static final String TAG = "ObteRelUsageInfoDao";
    public static final int VERSION = 4;
    /**
     * Non-null only between init and release within one locked operation; release clears helper
     * along with it.
     */
    private SQLiteDatabase db;
    private ObteRelUsageDaoHelper helper;
    private Context context = null;

    public ObteRelUsageInfoDao(Context context) {
        this.context = context;
    }

    private void init() {
        // Does nothing when a connection is already open.
        if (this.db == null) {
            this.helper = new ObteRelUsageDaoHelper(this.context, DB_NAME, null, 4);
            boolean opened = false;
            Cursor query = null;
            try {
                this.db = this.helper.getWritableDatabase();
                // Probes every expected column with a one-row limit. Opening a file, or querying
                // one whose table or columns do not match, throws, and the error is caught below.
                query = this.db.query(ObteRelUsageDaoHelper.TB_NAME, new String[]{ObteRelUsageDaoHelper.ID, ObteRelUsageDaoHelper.TYPE, ObteRelUsageDaoHelper.FROM, ObteRelUsageDaoHelper.APPNAME, ObteRelUsageDaoHelper.PACKAGENAME, ObteRelUsageDaoHelper.VERSIONNAME, ObteRelUsageDaoHelper.VERSIONCODE, ObteRelUsageDaoHelper.CERTMD5, ObteRelUsageDaoHelper.ISRECOMMEND, ObteRelUsageDaoHelper.EXTEND, ObteRelUsageDaoHelper.IS_FAIL, ObteRelUsageDaoHelper.FILE_SIZE, ObteRelUsageDaoHelper.DOWNLOAD_URL, ObteRelUsageDaoHelper.CMSCATEGORYID, ObteRelUsageDaoHelper.CMSTOPICID, ObteRelUsageDaoHelper.BUSSINESSSTREAM, ObteRelUsageDaoHelper.CLOUDEXT}, null, null, null, null, null, "1");
                opened = true;
            } catch (Throwable t) {
                LogUtil.e(TAG, "init() = " + t.toString());
            }
            if (query != null) {
                query.close();
            }
            // the probe query failed: recreate the database from scratch
            if (this.db == null || !opened) {
                // The helper is closed first and the file is then deleted, so getWritableDatabase
                // on the same helper builds a fresh file through onCreate. If this step also
                // throws, db stays null.
                try {
                    this.helper.close();
                    deleteDb();
                    this.db = this.helper.getWritableDatabase();
                } catch (Throwable t) {
                    LogUtil.e(TAG, "init() 2 t = " + t.toString());
                }
            }
        }
    }

    /**
     * Creates a helper only when none exists, because deletion goes through the helper's
     * deleteDatabase; errors are logged, not thrown.
     */
    public void deleteDb() {
        if (this.helper == null) {
            this.helper = new ObteRelUsageDaoHelper(this.context, DB_NAME, null, 4);
        }
        try {
            this.helper.deleteDatabase(this.context);
        } catch (Throwable t) {
            LogUtil.e(TAG, "init() 2 t = " + t.toString());
        }
    }

    /**
     * Returns the number of rows removed, as SQLiteDatabase.delete reports when a null where
     * clause deletes every row.
     */
    public int deleteAllLog() {
        int delete;
        synchronized (ObteRelUsageInfoDao.class) {
            init();
            delete = this.db.delete(ObteRelUsageDaoHelper.TB_NAME, null, null);
            release();
        }
        return delete;
    }

    /**
     * Returns every stored row as an entity, an empty list when the table has no rows, or null
     * when the query throws; the finally block closes the connection on each path.
     */
    public List getAllLog() {
        List readEntityFromCursor;
        synchronized (ObteRelUsageInfoDao.class) {
            init();
            try {
                readEntityFromCursor = readEntityFromCursor(this.db.query(ObteRelUsageDaoHelper.TB_NAME, null, null, null, null, null, null, null));
            } catch (Exception e) {
                LogUtil.e(TAG, "getAllLog e = " + e.toString());
                return null;
            } finally {
                release();
            }
        }
        return readEntityFromCursor;
    }

    /**
     * Columns are looked up by name, so their order in the table does not matter, and the _id
     * column is not copied into the entity.
     */
    private List readEntityFromCursor(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        if (!cursor.moveToFirst()) {
            cursor.close();
            // release closes the connection here, so the release in getAllLog's finally finds db
            // null and does nothing.
            release();
            return new ArrayList();
        }
        List arrayList = new ArrayList();
        // moveToFirst has already placed the cursor on the first row, so the loop reads that row
        // before it moves on.
        while (!cursor.isAfterLast()) {
            ObteRelUsageInfoEntity obteRelUsageInfoEntity = new ObteRelUsageInfoEntity();
            obteRelUsageInfoEntity.type = cursor.getInt(cursor.getColumnIndex(ObteRelUsageDaoHelper.TYPE));
            obteRelUsageInfoEntity.from = cursor.getInt(cursor.getColumnIndex(ObteRelUsageDaoHelper.FROM));
            obteRelUsageInfoEntity.appName = cursor.getString(cursor.getColumnIndex(ObteRelUsageDaoHelper.APPNAME));
            obteRelUsageInfoEntity.packageName = cursor.getString(cursor.getColumnIndex(ObteRelUsageDaoHelper.PACKAGENAME));
            obteRelUsageInfoEntity.versionName = cursor.getString(cursor.getColumnIndex(ObteRelUsageDaoHelper.VERSIONNAME));
            obteRelUsageInfoEntity.versionCode = cursor.getInt(cursor.getColumnIndex(ObteRelUsageDaoHelper.VERSIONCODE));
            obteRelUsageInfoEntity.certMd5 = cursor.getString(cursor.getColumnIndex(ObteRelUsageDaoHelper.CERTMD5));
            // Only a stored 1 reads as true, which matches the 1 or 0 that addLog writes.
            boolean recommend = cursor.getInt(cursor.getColumnIndex(ObteRelUsageDaoHelper.ISRECOMMEND)) == 1;
            obteRelUsageInfoEntity.isRecommend = recommend;
            obteRelUsageInfoEntity.extend = cursor.getString(cursor.getColumnIndex(ObteRelUsageDaoHelper.EXTEND));
            obteRelUsageInfoEntity.isFail = cursor.getInt(cursor.getColumnIndex(ObteRelUsageDaoHelper.IS_FAIL)) == 1;
            obteRelUsageInfoEntity.fileSize = cursor.getInt(cursor.getColumnIndex(ObteRelUsageDaoHelper.FILE_SIZE));
            obteRelUsageInfoEntity.url = cursor.getString(cursor.getColumnIndex(ObteRelUsageDaoHelper.DOWNLOAD_URL));
            obteRelUsageInfoEntity.categoryId = cursor.getString(cursor.getColumnIndex(ObteRelUsageDaoHelper.CMSCATEGORYID));
            obteRelUsageInfoEntity.topicId = cursor.getString(cursor.getColumnIndex(ObteRelUsageDaoHelper.CMSTOPICID));
            obteRelUsageInfoEntity.bussinessStream = cursor.getString(cursor.getColumnIndex(ObteRelUsageDaoHelper.BUSSINESSSTREAM));
            obteRelUsageInfoEntity.cloudExt = cursor.getString(cursor.getColumnIndex(ObteRelUsageDaoHelper.CLOUDEXT));
            arrayList.add(obteRelUsageInfoEntity);
            cursor.moveToNext();
        }
        if (cursor != null) {
            cursor.close();
        }
        return arrayList;
    }

    /**
     * Returns the new row id, or -1 when the insert fails, either through the exception below or
     * through insert's own -1 return.
     */
    public long addLog(ObteRelUsageInfoEntity obteRelUsageInfoEntity) {
        long rowId;
        synchronized (ObteRelUsageInfoDao.class) {
            init();
            ContentValues contentValues = new ContentValues();
            contentValues.put(ObteRelUsageDaoHelper.TYPE, Integer.valueOf(obteRelUsageInfoEntity.type));
            contentValues.put(ObteRelUsageDaoHelper.FROM, Integer.valueOf(obteRelUsageInfoEntity.from));
            contentValues.put(ObteRelUsageDaoHelper.APPNAME, obteRelUsageInfoEntity.appName);
            contentValues.put(ObteRelUsageDaoHelper.PACKAGENAME, obteRelUsageInfoEntity.packageName);
            contentValues.put(ObteRelUsageDaoHelper.VERSIONNAME, obteRelUsageInfoEntity.versionName);
            contentValues.put(ObteRelUsageDaoHelper.VERSIONCODE, Integer.valueOf(obteRelUsageInfoEntity.versionCode));
            contentValues.put(ObteRelUsageDaoHelper.ISRECOMMEND, Integer.valueOf(obteRelUsageInfoEntity.isRecommend ? 1 : 0));
            contentValues.put(ObteRelUsageDaoHelper.CERTMD5, obteRelUsageInfoEntity.certMd5);
            contentValues.put(ObteRelUsageDaoHelper.EXTEND, obteRelUsageInfoEntity.extend);
            contentValues.put(ObteRelUsageDaoHelper.IS_FAIL, Integer.valueOf(obteRelUsageInfoEntity.isFail ? 1 : 0));
            contentValues.put(ObteRelUsageDaoHelper.FILE_SIZE, Integer.valueOf(obteRelUsageInfoEntity.fileSize));
            contentValues.put(ObteRelUsageDaoHelper.DOWNLOAD_URL, obteRelUsageInfoEntity.url);
            contentValues.put(ObteRelUsageDaoHelper.CMSCATEGORYID, obteRelUsageInfoEntity.categoryId);
            contentValues.put(ObteRelUsageDaoHelper.CMSTOPICID, obteRelUsageInfoEntity.topicId);
            contentValues.put(ObteRelUsageDaoHelper.BUSSINESSSTREAM, obteRelUsageInfoEntity.bussinessStream);
            contentValues.put(ObteRelUsageDaoHelper.CLOUDEXT, obteRelUsageInfoEntity.cloudExt);
            try {
                rowId = this.db.insert(ObteRelUsageDaoHelper.TB_NAME, ObteRelUsageDaoHelper.ID, contentValues);
            } catch (Exception e) {
                LogUtil.e(TAG, "addLog(final ObteRelUsageInfoEntity softUseInfoEntity) e = " + e.toString());
                rowId = -1;
            } finally {
                release();
            }
        }
        return rowId;
    }

    /**
     * Does nothing when no connection is open, so calling it twice is harmless. Closing the helper
     * closes db, and both fields are cleared so the next init builds a new helper.
     */
    private void release() {
        try {
            if (this.db != null) {
                this.helper.close();
                this.db = null;
                this.helper = null;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "release(): e = " + e.toString());
        }
    }
}
