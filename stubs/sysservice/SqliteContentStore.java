// Stand-in for the table store of the phone-security host framework (handed out by
// SqliteStorageFactory.getStore; not in the tree, no registry serves it): a SQLite database file of
// the app named after the namespace. Tables are addressed by name; the URI of a table is
// content://<package>.storage/<namespace>/<table>, and batches of ContentProviderOperations on such
// URIs are applied to the table named by the URI's last segment. rawQuery runs any statement: one
// that returns rows (SELECT, PRAGMA, WITH) gives its cursor, any other is executed and gives null.
package sysservice;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Locale;

import bratetec.AppContextHolder;
import zalbemex.service.ContentStore;

public final class SqliteContentStore implements ContentStore {

    private final String namespace;

    private final Context context;

    private final SQLiteOpenHelper helper;

    SqliteContentStore(String namespace) {
        this.namespace = namespace;
        this.context = AppContextHolder.context;
        this.helper = new SQLiteOpenHelper(context, namespace + ".db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Tables are created by the modules' schema steps through rawQuery.
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // The file's own version stays 1; the modules track theirs.
            }
        };
    }

    @Override
    public Cursor rawQuery(String raw) {
        String head = raw.trim().toUpperCase(Locale.US);
        SQLiteDatabase db = helper.getWritableDatabase();
        if (head.startsWith("SELECT") || head.startsWith("PRAGMA") || head.startsWith("WITH")) {
            return db.rawQuery(raw, null);
        }
        db.execSQL(raw);
        return null;
    }

    @Override
    public Uri buildUri(String path) {
        return new Uri.Builder().scheme("content").authority(context.getPackageName() + ".storage")
                .appendPath(namespace).appendPath(path).build();
    }

    @Override
    public Uri buildNotifyUri(String path) {
        return buildUri(path);
    }

    @Override
    public void close() {
        helper.close();
    }

    /**
     * Applies the operations in order inside one transaction; a failing operation rolls all of
     * them back and gives null.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> ops) {
        SQLiteDatabase db = helper.getWritableDatabase();
        TableProvider provider = new TableProvider();
        ContentProviderResult[] results = new ContentProviderResult[ops.size()];
        db.beginTransaction();
        try {
            for (int i = 0; i < ops.size(); i++) {
                results[i] = ops.get(i).apply(provider, results, i);
            }
            db.setTransactionSuccessful();
            return results;
        } catch (OperationApplicationException e) {
            return null;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void notifyChange(String uriStr) {
        context.getContentResolver().notifyChange(Uri.parse(uriStr), null);
    }

    @Override
    public long insert(String tableName, ContentValues values) {
        return helper.getWritableDatabase().insert(tableName, null, values);
    }

    @Override
    public int delete(String tableName, String where, String[] whereArgs) {
        return helper.getWritableDatabase().delete(tableName, where, whereArgs);
    }

    @Override
    public Cursor query(String tableName, String[] columns, String where, String[] whereArgs, String orderBy) {
        return helper.getWritableDatabase().query(tableName, columns, where, whereArgs, null, null, orderBy);
    }

    @Override
    public int update(String tableName, ContentValues values, String where, String[] whereArgs) {
        return helper.getWritableDatabase().update(tableName, values, where, whereArgs);
    }

    /** Runs the operations of applyBatch on the table named by each URI's last segment. */
    private final class TableProvider extends ContentProvider {

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return SqliteContentStore.this.query(uri.getLastPathSegment(), projection, selection, selectionArgs,
                    sortOrder);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            long id = SqliteContentStore.this.insert(uri.getLastPathSegment(), values);
            return id < 0 ? null : uri.buildUpon().appendPath(String.valueOf(id)).build();
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return SqliteContentStore.this.delete(uri.getLastPathSegment(), selection, selectionArgs);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return SqliteContentStore.this.update(uri.getLastPathSegment(), values, selection, selectionArgs);
        }
    }
}
