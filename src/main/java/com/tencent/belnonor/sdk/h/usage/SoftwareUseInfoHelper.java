/*
 * Creates and deletes the SQLite file used by SoftwareUseInfoDao. onCreate builds the
 * software_use_info table the first time a connection opens on a new file. deleteDatabaseFile
 * removes the file so the next open starts empty.
 */
package com.tencent.belnonor.sdk.h.usage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.wscl.wslib.platform.Logger;

public class SoftwareUseInfoHelper extends SQLiteOpenHelper {

    public SoftwareUseInfoHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                                 int version) {
        super(context, name, factory, version);
    }

    private static final String TAG = "SoftwareUseInfoHelper";

    @Override
    public void onCreate(SQLiteDatabase database) {
        Logger.i(TAG, "onCreate");
        try {
            // IF NOT EXISTS leaves an existing table untouched; _id autoincrements and is the key
            // updateLog matches on.
            database.execSQL("CREATE TABLE IF NOT EXISTS software_use_info (_id INTEGER PRIMARY KEY AUTOINCREMENT,feature_id INTEGER,net_type INTEGER,succ INTEGER,lc VARCHAR(50),time INTEGER,current_time LONG,fail_reason INTEGER,process INTEGER,paramvalues VARCHAR(5000))");
        } catch (Exception e) {
            Logger.e(TAG, "onCreate(), " + e.toString());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // No schema change happens on a version bump; a table lacking a column is caught instead
        // by the Dao's probe query, which deletes and recreates the file.
        Logger.i(TAG, "onUpgrade");
    }

    /**
     * 删除数据库文件
     *
     * @param context 上下文
     */
    public boolean deleteDatabaseFile(Context context) {
        // Must match the file name the Dao passes to this helper; Context.deleteDatabase returns
        // true only when it actually deleted the file.
        String s = "softuseinfo_log.db";
        return context.deleteDatabase(s);
    }
}
