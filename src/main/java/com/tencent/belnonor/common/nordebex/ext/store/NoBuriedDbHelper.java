package com.tencent.belnonor.common.nordebex.ext.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the database of NoBuriedDao and creates its table no_buried_info, one row per start-up
 * record (see NoBuriedLog).
 */
final class NoBuriedDbHelper extends SQLiteOpenHelper {

    private final String databaseName;

    NoBuriedDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.databaseName = name;
    }

    /**
     * IF NOT EXISTS lets a reopened file keep its table.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS no_buried_info ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "_channel VARCHAR(100),"
                + "phone_type INTEGER,"
                + "phone_type_sub INTEGER,"
                + "brand VARCHAR(100),"
                + "model VARCHAR(100),"
                + "os_version VARCHAR(100),"
                + "imsi VARCHAR(100),"
                + "lc VARCHAR(100),"
                + "buildNo INTEGER,"
                + "ui_id INTEGER,"
                + "time1 INTEGER,"
                + "time2 INTEGER)");
    }

    /**
     * There is only version 1; a newer file is rebuilt with the current table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL("DROP TABLE IF EXISTS no_buried_info");
        onCreate(database);
    }

    /**
     * Closes this helper and deletes the database file, so the next open creates an empty table.
     * All stored rows are lost.
     */
    void resetDatabase(Context context) {
        close();
        context.deleteDatabase(databaseName);
    }
}
