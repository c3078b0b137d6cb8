package com.tencent.qqpim.common.goldsdk.db;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;

/**
 * Content provider over the gold module's database ("GOLD_DB"), used for batches. The first path
 * segment names the operation and the query part its argument:
 * content://AUTHORITY/insert?TABLE inserts the values into TABLE, a delete on
 * content://AUTHORITY/execSQL?SQL runs the (Uri-encoded) statement SQL, which is how the models
 * create and alter their tables; query and update on content://AUTHORITY/ANY?TABLE work on TABLE.
 * A batch runs in one transaction.
 */
public class GoldDBProvider extends ContentProvider {

    public static final String AUTHORITY = "com.tencent.qqpim.common.goldsdk.db.GoldDBProvider";

    private GoldDbHelper dbHelper;

    @Override
    public boolean onCreate() {
        dbHelper = new GoldDbHelper(getContext(), "GOLD_DB", null, 1);
        return true;
    }

    private static String operation(Uri uri) {
        String path = uri.getPath();
        if (path == null) {
            return "";
        }
        return path.startsWith("/") ? path.substring(1) : path;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (!"insert".equals(operation(uri))) {
            throw new IllegalArgumentException("unknown uri " + uri);
        }
        long id = dbHelper.getWritableDatabase().insert(uri.getQuery(), null, values);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if ("execSQL".equals(operation(uri))) {
            db.execSQL(uri.getQuery());
            return 0;
        }
        return db.delete(uri.getQuery(), selection, selectionArgs);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return dbHelper.getReadableDatabase().query(uri.getQuery(), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return dbHelper.getWritableDatabase().update(uri.getQuery(), values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }
}
