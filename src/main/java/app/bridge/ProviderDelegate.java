/*
 * Implements Database by passing each call straight to the wrapped ContentStore, with table names
 * in place of URIs. purge and execSQL are built on delete and rawQuery.
 */
package app.bridge;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import datastore.Database;
import zalbemex.service.ContentStore;

import java.util.ArrayList;

public class ProviderDelegate implements Database {
    private ContentStore provider = null;

    /**
     * The store is kept without a null check, and every method dereferences it.
     */
    public ProviderDelegate(ContentStore provider) {
        this.provider = provider;
    }

    @Override
    public long insert(String table, ContentValues values) {
        return provider.insert(table, values);
    }

    @Override
    public int delete(String table, String selection, String[] selectionArgs) {
        return provider.delete(table, selection, selectionArgs);
    }

    @Override
    public Cursor query(String table, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return provider.query(table, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public void purge(String table) {
        // No selection deletes every row.
        provider.delete(table, null, null);
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> ops) {
        return provider.applyBatch(ops);
    }

    /**
     * The URI comes from the store's buildUri for the given table name.
     */
    @Override
    public Uri getContentUri(String tableName) {
        return provider.buildUri(tableName);
    }

    @Override
    public int update(String table, ContentValues values, String selection, String[] selectionArgs) {
        return provider.update(table, values, selection, selectionArgs);
    }

    /**
     * The store takes raw SQL through rawQuery; a statement that returns no rows gives no or an
     * empty cursor, which is closed here.
     */
    @Override
    public void execSQL(String sql) {
        Cursor cursor = provider.rawQuery(sql);
        if (cursor != null) {
            cursor.close();
        }
    }
}
