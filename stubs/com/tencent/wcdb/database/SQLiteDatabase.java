// Stands in for com.tencent.wcdb.database.SQLiteDatabase of the WCDB library (no registry serves
// it). Every call is handed on to the platform's android.database.sqlite.SQLiteDatabase that this
// object wraps.
package com.tencent.wcdb.database;

import android.database.SQLException;

public final class SQLiteDatabase {

    private final android.database.sqlite.SQLiteDatabase database;

    public SQLiteDatabase(android.database.sqlite.SQLiteDatabase database) {
        this.database = database;
    }

    public String getPath() {
        return database.getPath();
    }

    public void execSQL(String sql) throws SQLException {
        database.execSQL(sql);
    }
}
