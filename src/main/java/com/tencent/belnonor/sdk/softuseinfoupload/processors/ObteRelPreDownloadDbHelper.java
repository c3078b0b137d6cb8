/*
 * Creates and owns the schema of the pre-download SQLite database: one table with an autoincrement
 * id, package name, version name and version code. Table creation errors are logged and swallowed,
 * and onUpgrade only logs, so a version bump never alters an existing table.
 */
package com.tencent.belnonor.sdk.softuseinfoupload.processors;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.wscl.wslib.platform.FileLog;

public class ObteRelPreDownloadDbHelper extends SQLiteOpenHelper {

    private static final String TAG = "j";

    public ObteRelPreDownloadDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        FileLog.logInfo(TAG, "onCreate");
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS obterel_predownload_info " + "(_id INTEGER PRIMARY KEY AUTOINCREMENT," + "packagename VARCHAR(200)," + "versionname VARCHAR(200)," + "versioncode INTEGER)");
        } catch (Exception e) {
            FileLog.logError(TAG, "onCreate(), " + e.toString());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        FileLog.logInfo(TAG, "onUpgrade");
    }

    /**
     * Deletes the fixed file softboxpredownloadinfo.db, whatever name was given to the
     * constructor, and returns the platform's result.
     */
    public boolean deleteDatabaseFile(Context context) {
        return context.deleteDatabase("softboxpredownloadinfo.db");
    }

}
