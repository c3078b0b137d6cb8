// Stand-in for com.tencent.ep.storage.api.c_2 of the storage SDK (obfuscated name; not in the tree,
// no registry serves it): a registered database as g_2.a(name) hands it out. Every call goes to the
// platform SQLite database the stand-in opened in this process.
package com.tencent.ep.storage.api;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

public final class c_2 {

    private final SQLiteOpenHelper helper;

    c_2(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    /** Runs a query; the caller closes the cursor. */
    public Cursor a(String sql) {
        return helper.getWritableDatabase().rawQuery(sql, null);
    }

    /** Deletes the matching rows and returns their number. */
    public int a(String table, String whereClause, String[] whereArgs) {
        return helper.getWritableDatabase().delete(table, whereClause, whereArgs);
    }

    /** Inserts a row and returns its row id, -1 on failure. */
    public long a(String table, ContentValues values) {
        return helper.getWritableDatabase().insert(table, null, values);
    }
}
