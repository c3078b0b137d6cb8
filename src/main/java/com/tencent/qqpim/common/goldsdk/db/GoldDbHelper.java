package com.tencent.qqpim.common.goldsdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the gold module's database. The helper itself only creates team_tables, where each model
 * records the version of its own tables (team_name, team_version); the models create and upgrade
 * their tables through SQL batches (see GoldDBProvider).
 */
public class GoldDbHelper extends SQLiteOpenHelper {

    public GoldDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS team_tables (id INTEGER PRIMARY KEY, team_name TEXT, team_version INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists; the model tables are upgraded by their owners.
        onCreate(db);
    }
}
