/*
 * SQLiteOpenHelper for softuseinfo_log.db. onCreate builds the software_use_info table, onUpgrade
 * only logs, and removeDatabaseFile deletes the file through the Context.
 */
package com.tencent.securedownload.sdk.task.usage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.wscl.wslib.platform.Logger;

public class SoftwareUseInfoHelper extends SQLiteOpenHelper {

    public SoftwareUseInfoHelper(final Context context, final String name, final SQLiteDatabase.CursorFactory factory, final int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        Logger.i("SoftwareUseInfoHelper", "onCreate");
        try {
            // _id autoincrements from 1, so no row has id 0. A failure here is logged and
            // swallowed, which leaves the table missing for the DAO's probe query to find.
            db.execSQL("CREATE TABLE IF NOT EXISTS software_use_info (_id INTEGER PRIMARY KEY AUTOINCREMENT,feature_id INTEGER,net_type INTEGER,succ INTEGER,lc VARCHAR(50),time INTEGER,current_time LONG,paramvalues VARCHAR(5000))");
        } catch (Exception e) {
            Logger.e("SoftwareUseInfoHelper", "onCreate(), " + e.toString());
        }
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // No schema change is made, so a table from an older version is kept as it is; a
        // mismatched table is only caught by the DAO's column probe.
        Logger.i("SoftwareUseInfoHelper", "onUpgrade");
    }

    public boolean removeDatabaseFile(final Context context) {
        return context.deleteDatabase("softuseinfo_log.db");
    }
}
