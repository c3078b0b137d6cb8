/*
 * Stores, queries and deletes install records in the soft_install_info table through
 * SoftInstallReportDaoHelper. Every public method except deleteDb takes a lock on the class, calls
 * init to open the database lazily, runs one statement, and calls release in finally. The database
 * is therefore opened and closed on each call, db is null between calls, and calls from all
 * instances run one at a time. Reads turn cursor rows into SoftInstallInfoEntity objects through
 * readEntityFromCursor. Most methods catch and log failures of the database call and return null,
 * -1 or nothing, while deleteAllLog lets them propagate.
 */
package com.tencent.transferqqpim.sdk.softuseinfoupload.processors;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.transfer.background.softwaredownload.download.object.DownloadItem;
import com.tencent.wscl.common.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class SoftInstallReportInfoDao {
    public static final String TAG = "SoftInstallReportInfoDao";
    
    public static final String DB_NAME = "softinstalllog.db";
    /**
     * Schema version handed to the helper. Opening a file at a lower version runs the helper's
     * onUpgrade steps, which go up to version 5.
     */
    public static final int VERSION = 5;
    
    /**
     * Non-null only between init and release, inside one locked call.
     */
    private SQLiteDatabase db;
    private SoftInstallReportDaoHelper helper;
    
    private Context context = null;
    
    public SoftInstallReportInfoDao(final Context context){
        this.context = context;
    }
    
    /**
     * Does nothing when db is already open. Otherwise it opens the database, which runs onCreate
     * or onUpgrade, then probes it with a one-row query naming all seventeen columns. If opening
     * or the probe throws, for example because a column is missing, valid stays false. The helper
     * is then closed, the file deleted and the database reopened, so onCreate builds an empty
     * table and every stored record is lost.
     */
    private void init(){
        if(null == db){
            helper = new SoftInstallReportDaoHelper(context , DB_NAME , null , VERSION);
            boolean valid = false;
            Cursor cursor = null;
            try {
                db = helper.getWritableDatabase();
                cursor = db.query(SoftInstallReportDaoHelper.TB_NAME, new String[] {
                        SoftInstallReportDaoHelper.ID,
                        SoftInstallReportDaoHelper.PACKAGENAME,
                        SoftInstallReportDaoHelper.VERSIONNAME,
                        SoftInstallReportDaoHelper.VERSIONCODE,
                        SoftInstallReportDaoHelper.FILEPATH,
                        SoftInstallReportDaoHelper.EXTEND,
                        SoftInstallReportDaoHelper.SOFT_SRC_TYPE,
                        SoftInstallReportDaoHelper.RECOMMEND_TYPE,
                        SoftInstallReportDaoHelper.INSTALL_TYPE,
                        SoftInstallReportDaoHelper.POSITION,
                        SoftInstallReportDaoHelper.TEMPLATE,
                        SoftInstallReportDaoHelper.SOURCE,
                        SoftInstallReportDaoHelper.TOPICID,
                        SoftInstallReportDaoHelper.CMSCATEGORYID,
                        SoftInstallReportDaoHelper.CMSTOPICID,
                        SoftInstallReportDaoHelper.BUSSINESSSTREAM,
                        SoftInstallReportDaoHelper.CLOUDEXT
                    }  , null , null , null , null , null , "1");
                // A probe that returns, with or without a cursor, counts as valid; only an
                // exception leaves valid false.
                if (cursor == null) {
                    valid = true;
                } else {
                    valid = true;
                }
            } catch (Throwable t) {
                LogUtil.e(TAG, "init() = " + t.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            
            if (db == null || !valid) {
                try {
                    helper.close();
                    deleteDb();
                    
                    // Reopening after the delete creates the file fresh at VERSION, so onCreate
                    // runs. If this throws too, db stays null and the calling method's database
                    // call then throws.
                    db = helper.getWritableDatabase();
                } catch (Throwable t) {
                    LogUtil.e(TAG, "init() 2 t = " + t.toString());
                }
            }
        }
    }
    
    /**
     * Creates a helper when none exists, only so that deleteDatabase can be reached; errors are
     * logged. Unlike the data methods, it takes no lock.
     */
    public void deleteDb() {
        if (null == helper) {
            helper = new SoftInstallReportDaoHelper(context , DB_NAME , null , VERSION);
        }
        
        try {
            helper.deleteDatabase(context);
        } catch (Throwable t) {
            LogUtil.e(TAG, "init() 2 t = " + t.toString());
        }
    }
    
    /**
     * Returns the number of rows removed. This method catches nothing, so a failure from delete
     * propagates to the caller.
     */
    public int deleteAllLog() {
        synchronized (SoftInstallReportInfoDao.class) {
            init();
            try {
                int deleteCount = db.delete(SoftInstallReportDaoHelper.TB_NAME, null, null);
                return deleteCount;
            } finally {
                release();
            }
        }
    }
    
    /**
     * Returns every row as entities. The list is empty when the table is empty, and the method
     * returns null when the query throws or yields no cursor.
     */
    public List getAllLog() {
        synchronized (SoftInstallReportInfoDao.class) {
            init();
            try {
                return readEntityFromCursor(db.query(SoftInstallReportDaoHelper.TB_NAME, null, null, null, null, null,
                        null, null));
            } catch (Exception e) {
                LogUtil.e(TAG, "getAllLog e = " + e.toString());
            } finally {
                release();
            }
            return null;
        }
    }
    
    /**
     * Walks the cursor from the first row to past the last, building one entity per row. Columns
     * are looked up by name, so the query's projection order does not matter. A null cursor gives
     * null and an empty cursor an empty list; the cursor is closed on both non-null paths.
     */
    private List readEntityFromCursor(final Cursor cursor){
        List list = new ArrayList();
        if(cursor == null) list = null;
        else{
            if (!cursor.moveToFirst()) {
                cursor.close();
                // Closes the database early on an empty result. The caller's own release in
                // finally then finds db null and does nothing.
                release();
            } else {
                while (!cursor.isAfterLast()) {
                    SoftInstallInfoEntity softUseInfoEntity = new SoftInstallInfoEntity();
                    softUseInfoEntity._id = cursor.getInt(cursor.getColumnIndex(SoftInstallReportDaoHelper.ID));
                    softUseInfoEntity.packageName = cursor.getString(cursor.getColumnIndex(SoftInstallReportDaoHelper.PACKAGENAME));
                    softUseInfoEntity.versionName = cursor.getString(cursor.getColumnIndex(SoftInstallReportDaoHelper.VERSIONNAME));
                    softUseInfoEntity.versionCode = cursor.getInt(cursor.getColumnIndex(SoftInstallReportDaoHelper.VERSIONCODE));
                    softUseInfoEntity.filePath = cursor.getString(cursor.getColumnIndex(SoftInstallReportDaoHelper.FILEPATH));
                    softUseInfoEntity.extend = cursor.getString(cursor.getColumnIndex(SoftInstallReportDaoHelper.EXTEND));
                    // Stored integers go back to enums through fromInt, the counterpart of the
                    // toInt calls in addLog.
                    softUseInfoEntity.fromWhich = DownloadItem.FROM_WHICH.fromInt(cursor.getInt(cursor.getColumnIndex(SoftInstallReportDaoHelper.SOFT_SRC_TYPE)));
                    softUseInfoEntity.recommendType = cursor.getInt(cursor.getColumnIndex(SoftInstallReportDaoHelper.RECOMMEND_TYPE));
                    softUseInfoEntity.installType = cursor.getInt(cursor.getColumnIndex(SoftInstallReportDaoHelper.INSTALL_TYPE));
                    softUseInfoEntity.position = cursor.getInt(cursor.getColumnIndex(SoftInstallReportDaoHelper.POSITION));
                    softUseInfoEntity.template = cursor.getInt(cursor.getColumnIndex(SoftInstallReportDaoHelper.TEMPLATE));
                    softUseInfoEntity.sourceForParam = DownloadItem.SourceFrom.fromInt(cursor.getInt(cursor.getColumnIndex(SoftInstallReportDaoHelper.SOURCE)));
                    softUseInfoEntity.topicId = cursor.getString(cursor.getColumnIndex(SoftInstallReportDaoHelper.TOPICID));
                    softUseInfoEntity.cmsCategoryId = cursor.getString(cursor.getColumnIndex(SoftInstallReportDaoHelper.CMSCATEGORYID));
                    softUseInfoEntity.cmsTopicId = cursor.getString(cursor.getColumnIndex(SoftInstallReportDaoHelper.CMSTOPICID));
                    softUseInfoEntity.bussinessStream = cursor.getString(cursor.getColumnIndex(SoftInstallReportDaoHelper.BUSSINESSSTREAM));
                    softUseInfoEntity.cloudExt = cursor.getString(cursor.getColumnIndex(SoftInstallReportDaoHelper.CLOUDEXT));
                    
                    list.add(softUseInfoEntity);
                    cursor.moveToNext();
                }
                if (cursor != null) {
                    cursor.close();
                }   
            }
        }
        return list;
    }
    
    
    /**
     * Inserts one row and returns its new _id, or -1 when insert fails or throws. fromWhich and
     * sourceForParam must be non-null, because their toInt() calls run before the try and a null
     * would throw out of this method.
     */
    public long addLog(final SoftInstallInfoEntity softUseInfoEntity) {
        synchronized (SoftInstallReportInfoDao.class) {
            init();
            ContentValues cv = new ContentValues();
            cv.put(SoftInstallReportDaoHelper.PACKAGENAME, softUseInfoEntity.packageName);
            cv.put(SoftInstallReportDaoHelper.VERSIONNAME, softUseInfoEntity.versionName);
            cv.put(SoftInstallReportDaoHelper.VERSIONCODE, softUseInfoEntity.versionCode);
            cv.put(SoftInstallReportDaoHelper.FILEPATH, softUseInfoEntity.filePath);
            cv.put(SoftInstallReportDaoHelper.EXTEND, softUseInfoEntity.extend);
            cv.put(SoftInstallReportDaoHelper.SOFT_SRC_TYPE, softUseInfoEntity.fromWhich.toInt());
            cv.put(SoftInstallReportDaoHelper.RECOMMEND_TYPE, softUseInfoEntity.recommendType);
            cv.put(SoftInstallReportDaoHelper.INSTALL_TYPE, softUseInfoEntity.installType);
            cv.put(SoftInstallReportDaoHelper.POSITION, softUseInfoEntity.position);
            cv.put(SoftInstallReportDaoHelper.TEMPLATE, softUseInfoEntity.template);
            cv.put(SoftInstallReportDaoHelper.SOURCE, softUseInfoEntity.sourceForParam.toInt());
            cv.put(SoftInstallReportDaoHelper.TOPICID, softUseInfoEntity.topicId);
            cv.put(SoftInstallReportDaoHelper.CMSCATEGORYID, softUseInfoEntity.cmsCategoryId);
            cv.put(SoftInstallReportDaoHelper.CMSTOPICID, softUseInfoEntity.cmsTopicId);
            cv.put(SoftInstallReportDaoHelper.BUSSINESSSTREAM, softUseInfoEntity.bussinessStream);
            cv.put(SoftInstallReportDaoHelper.CLOUDEXT, softUseInfoEntity.cloudExt);
            try {
                return db.insert(SoftInstallReportDaoHelper.TB_NAME, SoftInstallReportDaoHelper.ID, cv);
            } catch (Exception e) {
                LogUtil.e(TAG, "addLog(final SoftInstallInfoEntity softUseInfoEntity) e = " + e.toString());
            } finally {
                release();
            }
            return -1;   
        }
    }
    
    /**
     * Returns at most one entity: the row for the package with the highest _id. String.valueOf
     * turns a null packageName into the text "null", which matches only a row stored with that
     * literal text.
     */
    public List getEntityByPackageName(String packageName) {
        synchronized (SoftInstallReportInfoDao.class) {
            init();
            try {
                return readEntityFromCursor(db.query(SoftInstallReportDaoHelper.TB_NAME, null, SoftInstallReportDaoHelper.PACKAGENAME + "=?",
                        new String[] { String.valueOf(packageName) }, null, null,
                        SoftInstallReportDaoHelper.ID + " DESC", "1"));
            } catch (Exception e) {
                LogUtil.e(TAG, "getEntityByPackageName e = " + e.toString());
            } finally {
                release();
            }
            return null;
        }
    }
    
    /**
     * Works like the one-argument overload but also matches the version. The names go through
     * bound arguments, while versionCode is concatenated into the SQL, e.g. 12 gives
     * versioncode=12.
     */
    public List getEntityByPackageName(String packageName, String versionName , int versionCode) {
        synchronized (SoftInstallReportInfoDao.class) {
            init();
            try {
                return readEntityFromCursor(db.query(SoftInstallReportDaoHelper.TB_NAME, null, SoftInstallReportDaoHelper.PACKAGENAME + "=? AND " 
                        + SoftInstallReportDaoHelper.VERSIONNAME + "=? AND " 
                        + SoftInstallReportDaoHelper.VERSIONCODE + "=" + versionCode,
                        new String[] { String.valueOf(packageName), String.valueOf(versionName) }, null, null,
                        SoftInstallReportDaoHelper.ID + " DESC", "1"));
            } catch (Exception e) {
                LogUtil.e(TAG, "getEntityByPackageName e = " + e.toString());
            } finally {
                release();
            }
            return null;
        }
    }
    
    /**
     * Removes every row for the package, whatever its version.
     */
    public void deleteByPackageName(String packageName) {
        synchronized (SoftInstallReportInfoDao.class) {
            init();
            try {
                db.delete(SoftInstallReportDaoHelper.TB_NAME, SoftInstallReportDaoHelper.PACKAGENAME + "=?",
                        new String[] { String.valueOf(packageName) });
            } catch (Exception e) {
                LogUtil.e(TAG, "deleteByPackageName e = " + e.toString());
            } finally {
                release();
            }
        }
    }
    
    public void deleteById(int id) {
        synchronized (SoftInstallReportInfoDao.class) {
            init();
            try {
                // The int id is concatenated into the clause, e.g. 7 gives _id=7. If no row
                // matches, nothing is deleted.
                db.delete(SoftInstallReportDaoHelper.TB_NAME, SoftInstallReportDaoHelper.ID + "=" + id, null);
            } catch (Exception e) {
                LogUtil.e(TAG, "deleteByPackageName e = " + e.toString());
            } finally {
                release();
            }
        }
    }
    
    /**
     * Removes only rows whose package, version name and version code all match.
     */
    public void deleteByPackageName(String packageName , String versionName, int versionCode) {
        synchronized (SoftInstallReportInfoDao.class) {
            init();
            try {
                db.delete(SoftInstallReportDaoHelper.TB_NAME, SoftInstallReportDaoHelper.PACKAGENAME + "=? AND " 
                        + SoftInstallReportDaoHelper.VERSIONNAME + "=? AND " 
                        + SoftInstallReportDaoHelper.VERSIONCODE + "=" + versionCode,
                        new String[] { String.valueOf(packageName), String.valueOf(versionName) });
            } catch (Exception e) {
                LogUtil.e(TAG, "deleteByPackageName e = " + e.toString());
            } finally {
                release();
            }
        }
    }
    
    /**
     * Closes the helper, which closes the database, and drops both references so the next init
     * builds a fresh helper. The db check makes a second call within one operation a no-op.
     */
    private void release(){
        try {
            if(db != null){
                helper.close();
                db = null;
                helper = null;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "release(): e = " + e.toString());
        }
    }
    
}
