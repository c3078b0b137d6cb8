/*
 * Serves the DatabaseProvider calls over a database named GOLD_DB. Insert, delete, update and
 * query open the database directly through the helper, while applyBatch and bulkInsert send
 * operations through the content resolver to the provider's authority; getType only builds a Uri.
 * close shuts both database handles and then the helper.
 */
package sdk.bridge;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import app.AppContext;
import app.pref.DatabaseProvider;
import com.tencent.qqpim.common.goldsdk.db.GoldDBProvider;
import com.tencent.qqpim.common.goldsdk.db.GoldDbHelper;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 数据库操作
 *
 */
public class DbGateway implements DatabaseProvider {
    private GoldDbHelper dbHelper;

    public DbGateway() {
        // Version 1 with a null cursor factory; the helper opens or creates the database on the
        // first get...Database call, not here.
        dbHelper = new GoldDbHelper(AppContext.context, "GOLD_DB", null, 1);
    }

    @Override
    public long insert(String table, ContentValues contentValues) {
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        // Returns the new row id, or -1 when SQLite reports an insert error.
        return sqLiteDatabase.insert(table, null, contentValues);
    }

    @Override
    public ContentProviderResult[]  applyBatch(ArrayList<ContentProviderOperation> apply_list) {
        ContentProviderResult[] result = null;
        try {
            // Any failure of the batch is logged and null is returned, so callers must handle a
            // null result.
            result = AppContext.context.getContentResolver().applyBatch(GoldDBProvider
                    .AUTHORITY,
                    apply_list);
        } catch (Exception e) {
            FileLog.logError(toString(), e.toString());
        }
        return result;
    }

    @Override
    public int delete(String table, String selection, String[] selectionArgs) {
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        return sqLiteDatabase.delete(table, selection, selectionArgs);
    }

    @Override
    public Cursor query(String table, String[] columns, String selection, String[]
            selectionArgs, String sortOrder) {
        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
        // Grouping and having are always null; the caller owns the returned cursor and must close
        // it.
        return sqLiteDatabase.query(table, columns, selection, selectionArgs, null, null, sortOrder);
    }

    Uri buildInsertUri(String table) {
        return Uri.parse("content://" + GoldDBProvider.AUTHORITY + "/insert?" + table);
    }

    @Override
    public void bulkInsert(String table, String callerTag, ArrayList<ContentValues> values) {
        // A null list does nothing, and an empty list builds no operations and skips the batch.
        // Each value becomes one insert operation, applied in list order as a single batch through
        // applyBatch, so its errors are only logged.
        if (values == null) {
            return;
        }
        ArrayList<ContentProviderOperation> contentProviderList = new ArrayList<>();
        Iterator<ContentValues> iterator = values.iterator();

        while (iterator.hasNext()) {
            ContentValues value = iterator.next();
            contentProviderList.add(ContentProviderOperation.newInsert(this.buildInsertUri(table))
                    .withValues(value)
                    .build());
        }
        if (contentProviderList.size() > 0) {
            this.applyBatch(contentProviderList);
        }
    }

    @Override
    public Uri getType(String sql) {
        // The SQL is percent-encoded into the query part of an execSQL Uri and is not executed
        // here.
        String enc = Uri.encode(sql);
        return Uri.parse("content://" + GoldDBProvider.AUTHORITY + "/execSQL?" + enc);
    }

    @Override
    public int update(String table, ContentValues contentValues, String selection, String[] selectionArgs) {
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        return sqLiteDatabase.update(table, contentValues, selection, selectionArgs);
    }

    @Override
    public void close() {
        // Each close step has its own try block, so a failure in one still lets the later steps
        // run.
        try {
            SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
            sqLiteDatabase.close();
        } catch (Exception e) {
            FileLog.logError(toString(), e.toString());
        }
        try {
            SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
            sqLiteDatabase.close();
        } catch (Exception e) {
            FileLog.logError(toString(), e.toString());
        }
        try {
            dbHelper.close();
        } catch (Exception e) {
            FileLog.logError(toString(), e.toString());
        }
    }

}
