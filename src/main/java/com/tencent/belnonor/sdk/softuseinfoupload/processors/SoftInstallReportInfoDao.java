/*
 * Records install reports in soft_install_info and reads, updates and deletes them by file path,
 * by package name, or by package and version. Each public method locks on the class object, opens
 * the database through initDatabase and closes it in finally through release3, so no connection is
 * held between calls. addLog2 writes entities and readEntities reads them back with a fixed
 * column-to-field mapping. Several column names there do not match the field names, so both
 * methods must change together.
 */
package com.tencent.belnonor.sdk.softuseinfoupload.processors;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.belnonor.apps.obterel.download.object.DownloadScene;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.List;

public class SoftInstallReportInfoDao {
    private SQLiteDatabase database;

    private SoftInstallReportDaoHelper dbHelper;

    private Context context = null;

    public SoftInstallReportInfoDao(Context context) {
        this.context = context;
    }

    /**
     * Opening with version 6 makes the helper run onUpgrade for older files. The probe selects all
     * 18 columns, so a file where a migration step failed makes it throw. The file is then deleted
     * and reopened, the helper's onCreate builds a fresh table, and the old rows are lost.
     */
    private void initDatabase() {
        if (database == null) {
            dbHelper = new SoftInstallReportDaoHelper(this.context, "softinstalllog.db", null, 6);
            boolean databaseOK = false;
            try {
                database = dbHelper.getWritableDatabase();
                Cursor tmp = database.query("soft_install_info", new String[] { "_id",
                        "packagename", "versionname",
                        "versioncode", "filepath", "extend",
                        "softsrctype", "recomendtype", "install_type",
                        "position", "template", "source",
                        "topicid", "cmscategoryid", "cmstopicid",
                        "businessstream", "cloudext", "installer"}, null, null, null,
                        null, null, "1");
                if (tmp != null) {
                    tmp.close();
                }
                databaseOK = true;
            } catch (Throwable t) {
                FileLog.logError("SoftInstallReportInfoDao", "init() = " + t.toString());
            }
            if (database == null || !databaseOK) {
                try {
                    dbHelper.close();
                    resetDatabase();
                    database = dbHelper.getWritableDatabase();
                } catch (Throwable t) {
                    FileLog.logError("SoftInstallReportInfoDao", "init() 2 t = " + t.toString());
                }
            }
        }
    }

    /**
     * Applies cValue to every row whose filepath equals the argument and logs the number of rows
     * changed. String.valueOf turns a null path into the text "null", which is then compared
     * literally.
     */
    public void updateByFilePath(ContentValues cValue, String filepath) {
        synchronized (SoftInstallReportInfoDao.class) {
            initDatabase();
            try {
                int updateResult = database.update("soft_install_info", cValue, "filepath=?", new String[] { String.valueOf(filepath) });
                FileLog.logInfo("SoftInstallReportInfoDao", "result:" + updateResult);
            } catch (Exception e) {
                FileLog.logError("SoftInstallReportInfoDao", "getAllLog e = " + e.toString());
            } finally {
                release3();
            }
        }
    }

    /**
     * Deletes the database file only; it does not close an open connection, and initDatabase calls
     * it after closing the helper.
     */
    public void resetDatabase() {
        if (dbHelper == null) {
            dbHelper = new SoftInstallReportDaoHelper(this.context, "softinstalllog.db", null, 6);
        }
        try {
            dbHelper.deleteDatabaseFile(this.context);
        } catch (Throwable t) {
            FileLog.logError("SoftInstallReportInfoDao", "init() 2 t = " + t.toString());
        }
    }

    /**
     * Builds one entity per row and closes the cursor. Returns null for a null cursor, and an
     * empty list when there are no rows, after closing the connection early through release3.
     * Mapping: packagename goes to appName, versionname to packageName, position to installState
     * and template to progress. source goes through ObterelEntryScene to downloadStatus, and
     * softsrctype through DownloadScene to softSource.
     */
    private List<SoftInstallInfoEntity> readEntities(Cursor c) {
        List<SoftInstallInfoEntity> retEntityList = new ArrayList<SoftInstallInfoEntity>();
        if (c == null) {
            return null;
        }
        if (!c.moveToFirst()) {
            c.close();
            release3();
            return retEntityList;
        }
        while (!c.isAfterLast()) {
            SoftInstallInfoEntity entity = new SoftInstallInfoEntity();
            entity.softId = c.getInt(c.getColumnIndex("_id"));
            entity.appName = c.getString(c.getColumnIndex("packagename"));
            entity.packageName = c.getString(c.getColumnIndex("versionname"));
            entity.versionCode = c.getInt(c.getColumnIndex("versioncode"));
            entity.filePath = c.getString(c.getColumnIndex("filepath"));
            entity.installSource = c.getString(c.getColumnIndex("extend"));
            int typeFromDB = c.getInt(c.getColumnIndex("softsrctype"));
            entity.softSource = DownloadScene.fromInt(typeFromDB);
            entity.flagA= c.getInt(c.getColumnIndex("recomendtype"));
            entity.flagB = c.getInt(c.getColumnIndex("install_type"));
            entity.installState = c.getInt(c.getColumnIndex("position"));
            entity.progress = c.getInt(c.getColumnIndex("template"));
            int opTypeFromDB = c.getInt(c.getColumnIndex("source"));
            entity.downloadStatus = ObterelEntryScene.fromInt(opTypeFromDB);
            entity.extraE = c.getString(c.getColumnIndex("topicid"));
            entity.extraA= c.getString(c.getColumnIndex("cmscategoryid"));
            entity.extraB = c.getString(c.getColumnIndex("cmstopicid"));
            entity.extraC = c.getString(c.getColumnIndex("businessstream"));
            entity.extraD = c.getString(c.getColumnIndex("cloudext"));
            // installSource is first filled from extend and is replaced by installer only when
            // that column is not NULL. Rows that existed before the installer column was added
            // hold NULL there, so they keep the extend value.
            if (!c.isNull(c.getColumnIndex("installer"))) {
                entity.installSource = c.getString(c.getColumnIndex("installer"));
            }
            retEntityList.add(entity);
            c.moveToNext();
        }
        if (c != null) {
            c.close();
        }
        return retEntityList;
    }

    /**
     * Inserts one report and returns the new row id, or -1 if the insert throws. softSource and
     * downloadStatus must be non-null, because toInt is called on them before the try block is
     * entered. installSource is stored in both the extend and installer columns.
     */
    public long addLog2(SoftInstallInfoEntity softUseInfoEntity) {
        synchronized (SoftInstallReportInfoDao.class) {
            initDatabase();
            long rowId = -1;
            ContentValues values = new ContentValues();
            values.put("packagename", softUseInfoEntity.appName);
            values.put("versionname", softUseInfoEntity.packageName);
            values.put("versioncode", softUseInfoEntity.versionCode);
            values.put("filepath", softUseInfoEntity.filePath);
            values.put("extend", softUseInfoEntity.installSource);
            values.put("softsrctype", softUseInfoEntity.softSource.toInt());
            values.put("recomendtype", softUseInfoEntity.flagA);
            values.put("install_type", softUseInfoEntity.flagB);
            values.put("position", softUseInfoEntity.installState);
            values.put("template", softUseInfoEntity.progress);
            values.put("source", softUseInfoEntity.downloadStatus.toInt());
            values.put("topicid", softUseInfoEntity.extraE);
            values.put("cmscategoryid", softUseInfoEntity.extraA);
            values.put("cmstopicid", softUseInfoEntity.extraB);
            values.put("businessstream", softUseInfoEntity.extraC);
            values.put("cloudext", softUseInfoEntity.extraD);
            values.put("installer", softUseInfoEntity.installSource);
            try {
                rowId = database.insert("soft_install_info", "_id", values);
            } catch (Exception e) {
                FileLog.logError("SoftInstallReportInfoDao", "addLog(final SoftInstallInfoEntity softUseInfoEntity) e = " + e.toString());
            } finally {
                release3();
            }
            return rowId;
        }
    }

    /**
     * The packagename column holds the entity's appName. With order _id DESC and limit 1, the list
     * holds at most the newest matching row. It is empty when nothing matches and null when the
     * query fails.
     */
    public List<SoftInstallInfoEntity> getEntityByPackageName(String packageName) {
        synchronized (SoftInstallReportInfoDao.class) {
            initDatabase();
            try {
                Cursor cursor = database.query("soft_install_info", null, "packagename=?", new String[] { String.valueOf(packageName) }, null, null, "_id DESC", "1");
                return readEntities(cursor);
            } catch (Exception e) {
                FileLog.logError("SoftInstallReportInfoDao", "getEntityByPackageName e = " + e.toString());
            } finally {
                release3();
            }
            return null;
        }
    }

    public List<SoftInstallInfoEntity> getEntityByPackageNameAndVersion(String packageName, String versionName, int versionCode) {
        synchronized (SoftInstallReportInfoDao.class) {
            initDatabase();
            try {
                // versionCode is concatenated into the selection as a decimal integer, while the
                // two strings are bound as arguments. versionName is compared with the versionname
                // column, which holds the entity's packageName field.
                Cursor cursor = database.query("soft_install_info", null, "packagename=? AND versionname=? AND versioncode=" + versionCode, new String[] { String.valueOf(packageName), String.valueOf(versionName) }, null, null, "_id DESC", "1");
                return readEntities(cursor);
            } catch (Exception e) {
                FileLog.logError("SoftInstallReportInfoDao", "getEntityByPackageName e = " + e.toString());
            } finally {
                release3();
            }
            return null;
        }
    }

    /**
     * Removes every row whose packagename column equals the argument, not only the newest.
     */
    public void deleteByPackageName(String packageName) {
        synchronized (SoftInstallReportInfoDao.class) {
            initDatabase();
            try {
                database.delete("soft_install_info", "packagename=?", new String[] { String.valueOf(packageName) });
            } catch (Exception e) {
                FileLog.logError("SoftInstallReportInfoDao", "deleteByPackageName e = " + e.toString());
            } finally {
                release3();
            }
        }
    }

    public void deleteByPackageNameAndVersion(String packageName, String versionName, int versionCode) {
        synchronized (SoftInstallReportInfoDao.class) {
            initDatabase();
            try {
                // Uses the same three-way match as getEntityByPackageNameAndVersion, but deletes
                // all matching rows.
                database.delete("soft_install_info", "packagename=? AND versionname=? AND versioncode=" + versionCode, new String[] { String.valueOf(packageName), String.valueOf(versionName) });
            } catch (Exception e) {
                FileLog.logError("SoftInstallReportInfoDao", "deleteByPackageName e = " + e.toString());
            } finally {
                release3();
            }
        }
    }

    /**
     * Closes through the helper and clears both references. The null check makes a second call
     * after readEntities' early release do nothing.
     */
    private void release3() {
        try {
            if (database != null) {
                dbHelper.close();
                database = null;
                dbHelper = null;
            }
        } catch (Exception e) {
            FileLog.logError("SoftInstallReportInfoDao", "release(): e = " + e.toString());
        }
    }
}
