package datastore;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

/**
 * A database handed out by CacheStore.getDatabase: table access by name, batches of content
 * provider operations on the tables' URIs, and plain SQL for the schema steps of a DatabaseConfig.
 */
public interface Database {

    /** Inserts a row; its row id, or -1 on failure. */
    long insert(String table, ContentValues values);

    /** Deletes the matching rows; their number. */
    int delete(String table, String selection, String[] selectionArgs);

    /** The matching rows; the caller closes the cursor. */
    Cursor query(String table, String[] projection, String selection, String[] selectionArgs, String sortOrder);

    /** Deletes every row of the table. */
    void purge(String table);

    ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> ops);

    /** The URI the table's rows are addressed by in applyBatch. */
    Uri getContentUri(String tableName);

    /** Updates the matching rows; their number. */
    int update(String table, ContentValues values, String selection, String[] selectionArgs);

    /** Runs one SQL statement that returns no rows (CREATE, DROP, ...). */
    void execSQL(String sql);
}
