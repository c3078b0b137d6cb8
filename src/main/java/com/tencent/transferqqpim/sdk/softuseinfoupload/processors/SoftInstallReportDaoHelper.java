/*
 * Creates and migrates the SQLite table soft_install_info that SoftInstallReportInfoDao reads and
 * writes, and defines the table's column names. onCreate builds the full seventeen-column table.
 * onUpgrade adds the columns introduced at each schema step, lets any single ALTER fail on its
 * own, then calls onCreate so a table that was absent still gets created. deleteDatabase removes
 * the database file outright.
 */
package com.tencent.transferqqpim.sdk.softuseinfoupload.processors;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.wscl.common.util.LogUtil;

public class SoftInstallReportDaoHelper extends SQLiteOpenHelper {
    
    private static final String TAG = "SoftInstallReportDaoHelper";
    
    /**
     * The DAO passes its own DB_NAME and VERSION here, and no cursor factory.
     */
    public SoftInstallReportDaoHelper(Context context, String name, SQLiteDatabase.CursorFactory cursor, int version) {
        super(context, name, cursor, version);
    }
    
    /**
     * These strings are the stored column names, including spellings such as recomendtype and
     * businessstream. Changing one breaks reading databases already on the device unless onUpgrade
     * migrates it.
     */
    public static final String TB_NAME = "soft_install_info";
    public static final String ID = "_id";
    public static final String PACKAGENAME = "packagename";
    public static final String VERSIONNAME = "versionname";
    public static final String VERSIONCODE = "versioncode";
    public static final String FILEPATH = "filepath";
    public static final String EXTEND = "extend";
    public static final String SOFT_SRC_TYPE = "softsrctype";
    public static final String RECOMMEND_TYPE = "recomendtype";
    public static final String INSTALL_TYPE = "install_type";
    public static final String POSITION = "position";
    public static final String TEMPLATE = "template";
    public static final String SOURCE = "source";
    public static final String TOPICID = "topicid";
    public static final String CMSCATEGORYID = "cmscategoryid";
    public static final String CMSTOPICID = "cmstopicid";
    public static final String BUSSINESSSTREAM = "businessstream";
    public static final String CLOUDEXT = "cloudext";

    
    @Override
    public void onCreate(SQLiteDatabase db) {
        LogUtil.i(TAG, "onCreate");
        try {
            // IF NOT EXISTS makes this a no-op when the table is already there, which is what lets
            // onUpgrade call it unconditionally.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TB_NAME + " ("
                         + ID + " INTEGER PRIMARY KEY AUTOINCREMENT" + ","
                         + PACKAGENAME + " VARCHAR(" + 150 + ")" + ","
                         + VERSIONNAME + " VARCHAR(" + 150 + ")" + ","
                         + VERSIONCODE + " INTEGER" + ","
                         + FILEPATH + " VARCHAR(" + 1000 + ")" + ","
                         + SOFT_SRC_TYPE + " INTEGER" + ","
                         + RECOMMEND_TYPE + " INTEGER" + ","
                         + INSTALL_TYPE + " INTEGER" + ","
                         + EXTEND + " VARCHAR(" + 1000 + ")" + ","
                         + POSITION + " INTEGER" + ","
                         + TEMPLATE + " INTEGER" + ","
                         + SOURCE + " INTEGER" + ","
                         + TOPICID + " VARCHAR(" + 300 + ")" + ","
                         + CMSCATEGORYID + " VARCHAR(" + 100 + ")" + ","
                         + CMSTOPICID + " VARCHAR(" + 100 + ")" + ","
                         + BUSSINESSSTREAM + " VARCHAR(" + 1009 + ")" + ","
                         + CLOUDEXT + " VARCHAR(" + 1000 + ")" + ")");

        } catch (Exception e) {
            LogUtil.e(TAG, "onCreate(), " + e.toString());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.i(TAG, "onUpgrade");
        try {
            // Steps are cumulative and checked in ascending order. An upgrade from version 3 skips
            // the first two blocks and runs the <4 and <5 blocks, adding cmscategoryid,
            // cmstopicid, businessstream and cloudext.
            if(oldVersion < 2) {
                execAlter(db, "ALTER TABLE " + TB_NAME + " ADD " + POSITION + " INTEGER");
                execAlter(db, "ALTER TABLE " + TB_NAME + " ADD " + TEMPLATE + " INTEGER");
            }
            if(oldVersion < 3) {
                execAlter(db, "ALTER TABLE " + TB_NAME + " ADD " + SOURCE + " INTEGER");
                execAlter(db, "ALTER TABLE " + TB_NAME + " ADD " + TOPICID + " VARCHAR(" + 300 + ")" );
            }
            if(oldVersion < 4) {
                execAlter(db, "ALTER TABLE " + TB_NAME + " ADD " + CMSCATEGORYID + " VARCHAR(" + 100 + ")" );
                execAlter(db, "ALTER TABLE " + TB_NAME + " ADD " + CMSTOPICID + " VARCHAR(" + 100 + ")" );
            }
            if(oldVersion < 5) {
                execAlter(db, "ALTER TABLE " + TB_NAME + " ADD " + BUSSINESSSTREAM + " VARCHAR(" + 1000 + ")" );
                execAlter(db, "ALTER TABLE " + TB_NAME + " ADD " + CLOUDEXT + " VARCHAR(" + 1000 + ")" );
            }
            // If the table did not exist, every ALTER above failed inside execAlter, and this call
            // creates the table with all its columns. If the table exists, this does nothing.
            onCreate(db);
        } catch (Exception e) {
            // An exception here is swallowed, so the open still completes. Each ALTER step is
            // tried on its own, and a failed step is not rerun on later opens.
            e.printStackTrace();
        }
    }

    /**
     * Runs one statement and logs any failure instead of throwing. One failing ALTER, such as
     * adding a column that already exists, therefore does not stop the following steps.
     */
    private static void execAlter(SQLiteDatabase db, String sql) {
        try {
            db.execSQL(sql);
        } catch (Exception e) {
            LogUtil.e(TAG, "onUpgrade(), " + e.toString());
        }
    }

    public boolean deleteDatabase(Context context) {
        // Deletes the file named by SoftInstallReportInfoDao.DB_NAME, whatever name was given to
        // the constructor. Returns false when no file was deleted.
        return context.deleteDatabase(SoftInstallReportInfoDao.DB_NAME);
    }
}
