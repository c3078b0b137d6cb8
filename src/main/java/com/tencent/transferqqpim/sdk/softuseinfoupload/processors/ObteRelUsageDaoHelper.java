/*
 * Creates and migrates the SQLite table obterel_usage_info, which holds one row per usage record
 * with an autoincrement _id and one column for each stored ObteRelUsageInfoEntity field. The
 * column-name constants are shared with ObteRelUsageInfoDao, which opens this helper at version 4,
 * so raising that version needs a matching step in onUpgrade.
 */
package com.tencent.transferqqpim.sdk.softuseinfoupload.processors;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.wscl.common.util.LogUtil;

public class ObteRelUsageDaoHelper extends SQLiteOpenHelper {
    public static final String APPNAME = "appname";
    public static final String BUSSINESSSTREAM = "bussinessstream";
    public static final String CERTMD5 = "certmd5";
    public static final String CLOUDEXT = "cloudext";
    public static final String CMSCATEGORYID = "cmscategoryid";
    public static final String CMSTOPICID = "cmstopicid";
    public static final String DOWNLOAD_URL = "url";
    public static final String EXTEND = "extend";
    public static final String FILE_SIZE = "filesize";
    public static final String FROM = "sourcetype";
    public static final String ID = "_id";
    public static final String ISRECOMMEND = "isrecommend";
    public static final String IS_FAIL = "fail";
    public static final String PACKAGENAME = "packagename";
    private static final String TAG = "SofBoxUsageDaoHelper";
    public static final String TB_NAME = "obterel_usage_info";
    public static final String TYPE = "type";
    public static final String VERSIONCODE = "versioncode";
    public static final String VERSIONNAME = "versionname";

    public ObteRelUsageDaoHelper(Context context, String name, SQLiteDatabase.CursorFactory cursorFactory, int version) {
        super(context, name, cursorFactory, version);
    }

    public void onCreate(SQLiteDatabase db) {
        LogUtil.i(TAG, "onCreate");
        try {
            // IF NOT EXISTS makes the statement harmless when the table is already there, which
            // lets onUpgrade call this method after its ALTER steps. A failure is only logged and
            // leaves the database without the table.
            db.execSQL("CREATE TABLE IF NOT EXISTS obterel_usage_info (_id INTEGER PRIMARY KEY AUTOINCREMENT,type INTEGER,sourcetype INTEGER,appname VARCHAR(100),packagename VARCHAR(100),versionname VARCHAR(100),versioncode INTEGER,certmd5 VARCHAR(100),isrecommend INTEGER,extend VARCHAR(500),fail INTEGER,filesize INTEGER,url VARCHAR(500),cmscategoryid VARCHAR(100),cmstopicid VARCHAR(100),bussinessstream VARCHAR(1000),cloudext VARCHAR(1000))");
        } catch (Exception e) {
            LogUtil.e(TAG, "onCreate(), " + e.toString());
        }
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.i(TAG, "onUpgrade");
        try {
            // The steps are cumulative rather than exclusive: an upgrade from version 2 skips this
            // block but runs the next two, adding four columns.
            if (oldVersion < 2) {
                db.execSQL("ALTER TABLE obterel_usage_info ADD fail INTEGER");
                db.execSQL("ALTER TABLE obterel_usage_info ADD filesize INTEGER");
                db.execSQL("ALTER TABLE obterel_usage_info ADD url VARCHAR(500)");
            }
            if (oldVersion < 3) {
                db.execSQL("ALTER TABLE obterel_usage_info ADD cmscategoryid VARCHAR(100)");
                db.execSQL("ALTER TABLE obterel_usage_info ADD cmstopicid VARCHAR(100)");
            }
            if (oldVersion < 4) {
                db.execSQL("ALTER TABLE obterel_usage_info ADD bussinessstream VARCHAR(1000)");
                db.execSQL("ALTER TABLE obterel_usage_info ADD cloudext VARCHAR(1000)");
            }
            // Creates the full table if it was missing. If any ALTER above throws, for example
            // because a column already exists, the remaining statements and this call are skipped
            // and the error is only printed.
            onCreate(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the file named ObteRelUsageInfoDao.DB_NAME, whatever name was passed to the
     * constructor.
     */
    public boolean deleteDatabase(Context context) {
        return context.deleteDatabase(ObteRelUsageInfoDao.DB_NAME);
    }
}
