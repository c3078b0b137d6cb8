/*
 * Creates and upgrades the SQLite table that DownloadInfoDao reads and writes. SQLiteOpenHelper
 * calls onCreate for a new file, which builds the whole current schema in one statement, and calls
 * onUpgrade for a file of an older version, which adds each column introduced since that version.
 * The DAO's check query expects exactly the columns built here, so a new column has to appear in
 * onCreate, in a new onUpgrade step, and in the DAO.
 */
package com.tencent.belnonor.sdk.softuseinfoupload.processors;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.wscl.wslib.platform.FileLog;

/**
 * 软件下载信息DbHelper
 *
 */
public class DownloadInfoDbHelper extends SQLiteOpenHelper {

    /**
     * Passes straight through to SQLiteOpenHelper; the DAO supplies the file name and version 17.
     */
    public DownloadInfoDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        FileLog.logInfo("ObteRelDownloadInfoDaoHelper", "onCreate");
        try {
            // Any error is logged and swallowed, leaving the file without the table; the DAO's
            // column check then fails and sends it down the rebuild path.
            db.execSQL("CREATE TABLE IF NOT EXISTS obterel_download_info" + " (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT," + "sourcetype INTEGER," + "type INTEGER," + "appname VARCHAR(100)," + "packagename VARCHAR(100)," + "versionname VARCHAR(100)," + "versioncode INTEGER," + "filename VARCHAR(500)," + "downloadurl VARCHAR(500)," + "retryurl VARCHAR(500)," + "logourl VARCHAR(500)," + "filepath VARCHAR(500)," + "filesize INTEGER," + "currentsize INTEGER," + "status INTEGER," + "certmd5 VARCHAR(100)," + "isrecommend INTEGER," + "isonlywifidownload INTEGER," + "extend VARCHAR(500)," + "fromsource INTEGER," + "position INTEGER," + "template INTEGER," + "topicid  VARCHAR(300)," + "cmscategory VARCHAR(100)," + "cmstopicid  VARCHAR(100)," + "haspause INTEGER," + "businessstream VARCHAR(1000)," + "cloudext VARCHAR(1000)," + "allretryurl VARCHAR(3000)," + "bslastmodify VARCHAR(100)," + "inserttime VARCHAR(100)," + "softtype INTEGER," + "businesstype INTEGER," + "bigfileid INTEGER," + "idTimestamp INTEGER," + "lasttimereportexposeclick INTEGER," + "channelid VARCHAR(100)," + "mapvalue VARCHAR(2000)," + "consumingSecond INTEGER," + "retryTimes INTEGER," + "fileLastModifyTime INTEGER)");
        } catch (Exception e) {
            FileLog.logError("ObteRelDownloadInfoDaoHelper", "onCreate(), " + e.toString());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        FileLog.logInfo("ObteRelDownloadInfoDaoHelper", "onUpgrade");
        try {
            // The steps add up: a file at version 5 runs every block from "< 6" through "< 17", in
            // that order, and a file at 16 runs only the last block.
            if (oldVersion < 2) {
                db.execSQL("ALTER TABLE obterel_download_info" + " ADD " + "fromsource INTEGER");
                db.execSQL("ALTER TABLE obterel_download_info" + " ADD " + "position INTEGER");
                db.execSQL("ALTER TABLE obterel_download_info" + " ADD " + "template INTEGER");
                db.execSQL("ALTER TABLE obterel_download_info" + " ADD " + "topicid  VARCHAR(300)");
            }
            if (oldVersion < 3) {
                db.execSQL("ALTER TABLE obterel_download_info" + " ADD " + "cmscategory  VARCHAR(100)");
                db.execSQL("ALTER TABLE obterel_download_info" + " ADD " + "cmstopicid  VARCHAR(100)");
            }
            if (oldVersion < 4) {
                db.execSQL("ALTER TABLE obterel_download_info" + " ADD " + "haspause INTEGER");
            }
            if (oldVersion < 5) {
                db.execSQL("ALTER TABLE obterel_download_info" + " ADD " + "businessstream  VARCHAR(1000)");
                db.execSQL("ALTER TABLE obterel_download_info" + " ADD " + "cloudext  VARCHAR(1000)");
            }
            if (oldVersion < 6) {
                db.execSQL("ALTER TABLE obterel_download_info" + " ADD " + "allretryurl  VARCHAR(3000)");
            }
            if (oldVersion < 7) {
                db.execSQL("ALTER TABLE obterel_download_info" + " ADD " + "bslastmodify VARCHAR(100)");
            }
            if (oldVersion < 8) {   //插入时间
                // From this step on, each ADD is guarded by hasColumn, so a column that is already
                // present is skipped; SQLite would reject a second ADD of the same column.
                if (!hasColumn(db, "obterel_download_info", "inserttime")) {
                    db.execSQL("ALTER TABLE obterel_download_info" + " ADD " + "inserttime VARCHAR(100)");
                }
            }
            if (oldVersion < 9) { //softtype
                if (!hasColumn(db, "obterel_download_info", "softtype")) {
                    db.execSQL("ALTER TABLE obterel_download_info" + " ADD " + "softtype INTEGER");
                }
            }
            if (oldVersion < 10) { //businessType
                if (!hasColumn(db, "obterel_download_info", "businesstype")) {
                    db.execSQL("ALTER TABLE obterel_download_info" + " ADD " + "businesstype INTEGER");
                }
            }

            if (oldVersion < 11) { //bigfileid
                if (!hasColumn(db, "obterel_download_info", "bigfileid")) {
                    db.execSQL("ALTER TABLE obterel_download_info" + " ADD " + "bigfileid INTEGER");
                }
            }

            if (oldVersion < 12) { //idTimestamp
                if (!hasColumn(db, "obterel_download_info", "idTimestamp")) {
                    db.execSQL("ALTER TABLE obterel_download_info" + " ADD " + "idTimestamp INTEGER");
                }
            }

            if (oldVersion < 13) { //lasttimereportexposeclick，上一次上报曝光、点击的时间戳
                if (!hasColumn(db, "obterel_download_info", "lasttimereportexposeclick")) {
                    db.execSQL("ALTER TABLE obterel_download_info" + " ADD " + "lasttimereportexposeclick INTEGER");
                }
            }

            if (oldVersion < 14) { //channelid
                if (!hasColumn(db, "obterel_download_info", "channelid")) {
                    db.execSQL("ALTER TABLE obterel_download_info" + " ADD " + "channelid VARCHAR(100)");
                }
            }

            if (oldVersion < 15) { //mapValue
                if (!hasColumn(db, "obterel_download_info", "mapvalue")) {
                    db.execSQL("ALTER TABLE obterel_download_info" + " ADD " + "mapvalue VARCHAR(2000)");
                }
            }


            // Only consumingSecond is checked, and both columns are added together, so the guard
            // relies on the two being present or absent as a pair.
            if (oldVersion < 16) { //consumingSecond，retryTimes
                if (!hasColumn(db, "obterel_download_info", "consumingSecond")) {
                    db.execSQL("ALTER TABLE obterel_download_info" + " ADD " + "consumingSecond INTEGER");
                    db.execSQL("ALTER TABLE obterel_download_info" + " ADD " + "retryTimes INTEGER");
                }
            }

            if (oldVersion < 17) { // 文件上次修改时间
                if (!hasColumn(db, "obterel_download_info", "fileLastModifyTime")) {
                    db.execSQL("ALTER TABLE obterel_download_info" + " ADD " + "fileLastModifyTime INTEGER");
                }
            }

        } catch (Exception e) {
            // One failing statement skips all later steps. Because the exception does not leave
            // onUpgrade, the helper still records the new version, and it is the DAO's column
            // check that then finds the missing columns and rebuilds the table.
            e.printStackTrace();
        }
    }

    public boolean deleteDatabase(Context context) {
        // Removes the file by name through Context, and returns whether it was deleted. The name
        // must match the one the DAO passes to the constructor.
        return context.deleteDatabase("softboxdownloadinfo.db");
    }

    private boolean hasColumn(SQLiteDatabase db, String tableName, String columnName) {
        boolean result = false;
        Cursor cursor = null;
        try {
            // LIMIT 0 returns no rows, but the cursor still carries the table's column names.
            cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
            // getColumnIndex returns -1 for a column that is absent. Any exception leaves the
            // result false, so the caller goes on to try the ADD.
            if (null != cursor && -1 != cursor.getColumnIndex(columnName)) {
                result = true;
            }
        } catch (Exception e) {
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return result;
    }
}
