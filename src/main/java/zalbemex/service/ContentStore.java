/*
 * Storage contract that mixes raw queries, table-level insert, delete, query and update with where
 * clauses and arguments, URI building for change notification, batch operations and close.
 */
package zalbemex.service;

import android.content.ContentValues;
import android.database.Cursor;

public interface ContentStore {
    android.database.Cursor rawQuery(String raw);

    android.net.Uri buildUri(String path);
    android.net.Uri buildNotifyUri(String path);

    void close();

    android.content.ContentProviderResult[] applyBatch(
            java.util.ArrayList<android.content.ContentProviderOperation> ops);
    void notifyChange(String uriStr);

    long insert(String tableName, ContentValues values);

    int delete(String tableName, String where, String[] whereArgs);

    Cursor query(String tableName, String[] columns, String where,
                 String[] whereArgs, String orderBy);

    int update(String tableName, ContentValues values, String where,
               String[] whereArgs);
}
