package app.bridge;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import datastore.Database;
import zalbemex.service.ContentStore;

import java.util.ArrayList;

/**
 * Adapts a ContentStore to the Database interface. Every call forwards its arguments unchanged, so
 * return values and exceptions are the store's own.
 */
public class ProviderDelegate implements Database {
    private ContentStore provider = null;

    /**
     * The provider is not checked here. A null store fails on the first call, not at construction.
     */
    public ProviderDelegate(ContentStore provider) {
        this.provider = provider;
    }

    @Override
    public long insert(String table, ContentValues values) {
        return provider.insertRow(table, values);
    }

    @Override
    public int delete(String table, String selection, String[] selectionArgs) {
        return provider.deleteRows(table, selection, selectionArgs);
    }

    @Override
    public Cursor query(String table, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return provider.queryRows(table, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public void purge(String table) {
        provider.purgeTable(table);
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> ops) {
        return provider.applyOperations(ops);
    }

    @Override
    public Uri getContentUri(String tableName) {
        return provider.getTableUri(tableName);
    }

    @Override
    public int update(String table, ContentValues values, String selection, String[] selectionArgs) {
        return provider.updateRows(table, values, selection, selectionArgs);
    }
}
