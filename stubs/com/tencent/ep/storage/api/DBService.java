// Stand-in for com.tencent.ep.storage.api.DBService of the storage SDK (not in the tree, no
// registry serves it): database access as the SDK's implementations (in the tree) provide it.
package com.tencent.ep.storage.api;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

public interface DBService {

    int update(String table, ContentValues values, String whereClause, String[] whereArgs);

    int delete(String table, String whereClause, String[] whereArgs);

    long insert(String table, ContentValues values);

    Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String order);

    ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations);

    Cursor querySql(String sql);

    Uri getInsertUri(String table);

    Uri getDeleteUri(String table);

    Uri getExecSqlUri(String sql);

    Uri getUpdateUri(String table);
}
