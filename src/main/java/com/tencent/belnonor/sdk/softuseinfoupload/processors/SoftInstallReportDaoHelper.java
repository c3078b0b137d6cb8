/*
 * Creates and migrates the install-report table soft_install_info. onCreate builds the full
 * current schema in one statement. onUpgrade adds, column by column, whatever a file from an older
 * version lacks, then calls onCreate to make sure the table exists.
 */
package com.tencent.belnonor.sdk.softuseinfoupload.processors;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.wscl.wslib.platform.FileLog;

public class SoftInstallReportDaoHelper extends SQLiteOpenHelper {

    public SoftInstallReportDaoHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        FileLog.logInfo("SoftInstallReportDaoHelper", "onCreate");
        try {
            // Includes every column that the upgrade steps add, so a fresh file needs no
            // migration.
            db.execSQL("CREATE TABLE IF NOT EXISTS soft_install_info "
            + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "packagename VARCHAR(150)," 
            + "versionname VARCHAR(150)," 
            + "versioncode INTEGER,"
            + "filepath VARCHAR(1000)," 
            + "softsrctype INTEGER," 
            + "recomendtype INTEGER," 
            + "install_type INTEGER," 
            + "extend VARCHAR(1000)," 
            + "position INTEGER," 
            + "template INTEGER," 
            + "source INTEGER," 
            + "topicid VARCHAR(300)," 
            + "cmscategoryid VARCHAR(100)," 
            + "cmstopicid VARCHAR(100),"
            + "businessstream VARCHAR(1009),"
            + "cloudext VARCHAR(1000),"
            + "installer VARCHAR(100))"
            );
        } catch (Exception e) {
            FileLog.logError("SoftInstallReportDaoHelper", "onCreate(), " + e.toString());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        FileLog.logInfo("SoftInstallReportDaoHelper", "onUpgrade");
        // Steps are cumulative and run in order from the file's old version. For example,
        // oldVersion 3 runs the steps for below 4, 5 and 6, adding cmscategoryid, cmstopicid,
        // businessstream, cloudext and installer. If any ALTER throws, the remaining steps and the
        // onCreate call are skipped and the error is only printed.
        try {
            if (oldVersion < 2) {
                db.execSQL("ALTER TABLE soft_install_info ADD position INTEGER");
                db.execSQL("ALTER TABLE soft_install_info ADD template INTEGER");
            }
            if (oldVersion < 3) {
                db.execSQL("ALTER TABLE soft_install_info ADD source INTEGER");
                db.execSQL("ALTER TABLE soft_install_info ADD topicid VARCHAR(300)");
            }
            if (oldVersion < 4) {
                db.execSQL("ALTER TABLE soft_install_info ADD cmscategoryid VARCHAR(100)");
                db.execSQL("ALTER TABLE soft_install_info ADD cmstopicid VARCHAR(100)");
            }
            if (oldVersion < 5) {
                db.execSQL("ALTER TABLE soft_install_info ADD businessstream VARCHAR(1000)");
                db.execSQL("ALTER TABLE soft_install_info ADD cloudext VARCHAR(1000)");
            }
            if (oldVersion < 6) {
                db.execSQL("ALTER TABLE soft_install_info ADD installer VARCHAR(100)");
            }
            // CREATE TABLE IF NOT EXISTS leaves an existing table untouched and creates it only
            // when it is absent.
            onCreate(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the fixed file softinstalllog.db, the name the DAO opens.
     */
    public boolean deleteDatabaseFile(Context context) {
        return context.deleteDatabase("softinstalllog.db");
    }

}
