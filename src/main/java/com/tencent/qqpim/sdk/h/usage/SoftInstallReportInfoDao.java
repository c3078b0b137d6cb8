/*
 * Stores, finds and deletes install records in the soft_install_info table of softinstalllog.db.
 * Each public method locks on the class object and calls openDatabase to create a helper and
 * connection when none is open. It then runs one statement and closes again in finally.
 * openDatabase probes every expected column and rebuilds the file from scratch if the probe fails,
 * losing stored records. The two queries return only the newest matching row, by highest _id,
 * wrapped in a list built by toEntityList. toEntityList also turns stored source codes back into
 * enum values.
 */
package com.tencent.qqpim.sdk.h.usage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.belnonor.apps.recommamd.AppRecommendActivity;
import com.tencent.qqpim.apps.obterel.download.model.SoftItem2;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;
import java.util.List;

public class SoftInstallReportInfoDao {
    /**
     * Set together by openDatabase and cleared together by closeDatabase; a non-null database
     * means a connection is open.
     */
    private SoftInstallDbHelper dbHelper;
    private SQLiteDatabase database;
    private Context context = null;

    public SoftInstallReportInfoDao(Context context) {
        this.context = context;
    }

    private void openDatabase() {
           if(database==null){
        // Version 3 must equal the last step in SoftInstallDbHelper.onUpgrade, or older files
        // never receive the newer columns.
        dbHelper = new SoftInstallDbHelper(context, "softinstalllog.db", null,
                3);

        boolean bCanOpenDBFlag = true;

        Cursor cursor = null;
        try {
            // Opening may run onCreate or onUpgrade. The probe selects all thirteen columns with
            // limit 1, so any missing column throws and clears the flag.
            database = dbHelper.getWritableDatabase();
            // probe the table with all expected columns
            cursor = database.query(
                    "soft_install_info",
                    new String[] { "_id", "packagename", "versionname",
                            "versioncode", "filepath", "extend",
                            "softsrctype", "recomendtype", "install_type", "position", "template", "source", "topicid" }, null, null, null,
                    null, null, "1");
        } catch (Throwable e) {
            Logger.e("SoftInstallReportInfoDao", "init() = " + e.toString());
            bCanOpenDBFlag = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // database unusable: delete it and open a fresh one
        if (database == null || !bCanOpenDBFlag) {
            try {
                // Unlike closeDatabase, this keeps dbHelper, so deleteDatabase reuses it and the
                // reopen below goes through the same helper after the file is gone.
                dbHelper.close();
                database = null;
                deleteDatabase();
                database = dbHelper.getWritableDatabase();
            } catch (Throwable e) {
                Logger.e("SoftInstallReportInfoDao", "init() 2 t = " + e.toString());
            }
        }
        }
    }

    /**
     * Creates a helper first when none exists, so it works before any open; failures are only
     * logged.
     */
    public void deleteDatabase() {
        if (dbHelper == null) {
            dbHelper = new SoftInstallDbHelper(context, "softinstalllog.db", null, 3);
        }
        try {
            dbHelper.deleteInstallDatabase(context);
        } catch (Throwable e) {
            Logger.e("SoftInstallReportInfoDao", "init() 2 t = " + e.toString());
        }
    }

    /**
     * Returns null for a null cursor, an empty list when there are no rows, and otherwise one
     * entity per row, including _id.
     */
    private List<SoftInstallEntity> toEntityList(Cursor cursor) {
        List<SoftInstallEntity> infoList = new ArrayList<SoftInstallEntity>();
        if (cursor == null) {
            infoList = null;
        } else if (!cursor.moveToFirst()) {
            cursor.close();
            // closeDatabase also runs in the caller's finally; the second call does nothing
            // because database is already null.
            closeDatabase();
        } else {
            while (!cursor.isAfterLast()) {
                SoftInstallEntity entity = new SoftInstallEntity();
                entity.id = cursor.getInt(cursor.getColumnIndex("_id"));
                entity.packageName = cursor.getString(cursor
                        .getColumnIndex("packagename"));
                entity.versionName = cursor.getString(cursor
                        .getColumnIndex("versionname"));
                entity.versionCode = cursor.getInt(cursor
                        .getColumnIndex("versioncode"));
                entity.filePath = cursor.getString(cursor
                        .getColumnIndex("filepath"));
                entity.extend = cursor.getString(cursor
                        .getColumnIndex("extend"));
                // Stored integer codes go back through fromCode, the reverse of the getCode calls
                // in insertEntity.
                entity.softSrcType = SoftItem2.SourceType.fromCode(cursor
                        .getInt(cursor.getColumnIndex("softsrctype")));
                entity.recommendType = cursor.getInt(cursor
                        .getColumnIndex("recomendtype"));

                entity.installType = cursor.getInt(cursor
                        .getColumnIndex("install_type"));
                entity.position = cursor.getInt(cursor
                        .getColumnIndex("position"));
                entity.template = cursor.getInt(cursor
                        .getColumnIndex("template"));
                entity.source = AppRecommendActivity.Origin.fromCode(cursor
                        .getInt(cursor.getColumnIndex("source")));
                entity.topicId = cursor.getString(cursor
                        .getColumnIndex("topicid"));

                infoList.add(entity);
                cursor.moveToNext();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return infoList;
    }

    public long insertEntity(final SoftInstallEntity installInfoEntity) {
        // The lock is class-wide, so separate DAO instances never use the file at once.
        synchronized (SoftInstallReportInfoDao.class) {
        openDatabase();
        ContentValues cv = new ContentValues();
        cv.put("packagename", installInfoEntity.packageName);
        cv.put("versionname", installInfoEntity.versionName);
        cv.put("versioncode", installInfoEntity.versionCode);
        cv.put("filepath", installInfoEntity.filePath);
        cv.put("extend", installInfoEntity.extend);
        // getCode is called before the try, so a null softSrcType or source throws to the caller.
        cv.put("softsrctype", installInfoEntity.softSrcType.getCode());
        cv.put("recomendtype", installInfoEntity.recommendType);
        cv.put("install_type", installInfoEntity.installType);
        cv.put("position", installInfoEntity.position);
        cv.put("template", installInfoEntity.template);
        cv.put("source", installInfoEntity.source.getCode());
        cv.put("topicid", installInfoEntity.topicId);

        try {
            // insert returns the new row id, or -1 on error; -1 is also returned below when insert
            // throws.
            long l = database.insert("soft_install_info", "_id", cv);
            return l;
        } catch (Exception e) {
            Logger.e("SoftInstallReportInfoDao", "addLog(final SoftInstallInfoEntity softUseInfoEntity) e = "
                    + e.toString());
        } finally {
            closeDatabase();
        }
        return -1;
        }
    }

    public List<SoftInstallEntity> queryByPackageName(String packageName) {
        synchronized (SoftInstallReportInfoDao.class) {
        openDatabase();
        try {
            // Ordering by _id descending with limit 1 picks the most recently inserted row for the
            // package. String.valueOf turns a null name into the text "null".
            Cursor cursor = database.query("soft_install_info", null,
                    "packagename=?", new String[] { String.valueOf(packageName) }, null, null,
                    "_id DESC", "1");
            return toEntityList(cursor);
        } catch (Exception e) {
            Logger.e("SoftInstallReportInfoDao",
                    "getEntityByPackageName e = " + e.toString());
        } finally {
            closeDatabase();
        }
        return null;
        }
    }

    public List<SoftInstallEntity> queryByPackageVersion(String packageName, String versionName, int versionCode) {
        synchronized (SoftInstallReportInfoDao.class) {
        openDatabase();
        try {
            // versionCode is an int joined into the clause text; only the two strings are bound as
            // arguments.
            Cursor cursor = database.query("soft_install_info", null,
                    "packagename=? AND versionname=? AND versioncode=" + versionCode,
                    new String[] { String.valueOf(packageName), String.valueOf(versionName) }, null, null,
                    "_id DESC", "1");
            return toEntityList(cursor);
        } catch (Exception e) {
            Logger.e("SoftInstallReportInfoDao",
                    "getEntityByPackageName e = " + e.toString());
        } finally {
            closeDatabase();
        }
        return null;
        }
    }
    
    public void deleteByPackageName(String packageName) {
        synchronized (SoftInstallReportInfoDao.class) {
        openDatabase();
        try {
            // Removes every stored version of the package.
            database.delete("soft_install_info", "packagename=?",
                    new String[] { String.valueOf(packageName) });
        } catch (Exception e) {
            Logger.e("SoftInstallReportInfoDao",
                    "deleteByPackageName e = " + e.toString());
        } finally {
            closeDatabase();
        }
        }
    }
    
    public void deleteByPackageVersion(String packageName, String versionName, int versionCode) {
        synchronized (SoftInstallReportInfoDao.class) {
        openDatabase();
        try {
            // Removes only rows whose package, version name and version code all match exactly.
            database.delete("soft_install_info", "packagename=? AND versionname=? AND versioncode=" + versionCode,
                    new String[] { String.valueOf(packageName), String.valueOf(versionName) });
        } catch (Exception e) {
            Logger.e("SoftInstallReportInfoDao",
                    "deleteByPackageName e = " + e.toString());
        } finally {
            closeDatabase();
        }
        }
    }

    /**
     * Closing the helper closes database too. Both references are cleared so the next openDatabase
     * starts over.
     */
    private void closeDatabase() {
        try {
            if (database != null) {
                dbHelper.close();
                database = null;
                dbHelper = null;
            }
        } catch (Exception e) {
            Logger.e("SoftInstallReportInfoDao", "release(): e = " + e.toString());
        }
    }

}
