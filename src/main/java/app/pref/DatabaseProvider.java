/*
 * Abstraction over table-level storage: batch apply, bulk insert, insert, query, update, delete,
 * type lookup and close. The table-based calls take the table name first. CoreInitializer passes
 * the provider from ModuleProvider.getDatabase to DbVersionManager and OperationBatch when it
 * checks the schema version.
 */
package app.pref;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

/**
 * Interface for basic ContentProvider CRUD operations.
 */
public interface DatabaseProvider {

    ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations);

    void bulkInsert(String tableTasks, String colStatus, ArrayList<ContentValues> rows);

    int delete(String tableTasks, String whereColAccountId, String[] accountIdsStr);

    Uri getType(String url);

    long insert(String tableTasks, ContentValues values);

    void close();

    Cursor query(String tableTasks, String[] taskIdQuery, String whereColType, String[] taskTypesStr, String sortOrder);

    int update(String tableTasks, ContentValues updateValues, String whereColId, String[] taskIdStr);
}
