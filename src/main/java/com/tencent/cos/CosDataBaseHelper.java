/*
 * Keeps a process-wide SQLite table that maps a local source path to an upload id. Writes go
 * through addToUpload and deleteToUpload, which queue their work on one single-thread executor, so
 * inserts, updates and deletes run in submission order off the caller's thread. Reads through
 * containToUpload and queryUploadId run synchronously on the caller's thread. The path column is
 * the primary key, so each path holds at most one upload id.
 */
package com.tencent.cos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class CosDataBaseHelper extends SQLiteOpenHelper {
    private static final String TAG = "CosDataBaseHelper";
    private static final String DB_NAME = "COS_DB";
    private static final int version = 1;
    /**
     * One worker thread runs every queued write, so the check-then-write in addToUpload never
     * interleaves with another queued write.
     */
    private Executor mUploadWriteExecutor = Executors.newSingleThreadExecutor();

    public static final String UPLOAD_TABLE_NAME = "continue_uploads";

    /**
     * Declared volatile so the double-checked lazy creation in getInstance publishes a fully
     * constructed helper to other threads.
     */
    private static volatile CosDataBaseHelper instance;

    /**
     * path is the primary key, which is why an insert using CONFLICT_REPLACE overwrites a row
     * rather than adding a second row for the same path.
     */
    private static final String CREATE_UPLOAD_TABLE =
            "create table " + UPLOAD_TABLE_NAME +
                    " (path varchar(255) primary key ," +
                    "uploadid varchar(255))";

    private CosDataBaseHelper(Context context, String dbName, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, dbName, factory, version);
    }

    /**
     * Creates the single helper on the first call; the context passed on that call is the one
     * kept, and contexts passed later are ignored.
     */
    public static CosDataBaseHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (CosDataBaseHelper.class) {
                if (instance == null) {
                    instance = new CosDataBaseHelper(context, DB_NAME, null, version);
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_UPLOAD_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Queues an upsert: if the path already has a row, only its uploadid is updated, otherwise a
     * new row is inserted. The method returns before the write runs, so a queryUploadId made right
     * after it may still see the old value.
     */
    public void addToUpload(final String srcPath, final String uploadId) {
        mUploadWriteExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (containToUpload(srcPath)) {
                    updateToUpload(srcPath, uploadId);
                } else {
                    SQLiteDatabase db = getWritableDatabase();
                    ContentValues values = new ContentValues();
                    values.put("path", srcPath);

                    values.put("uploadid", uploadId);
                    // With CONFLICT_REPLACE, a row that already holds this path is replaced
                    // instead of the insert failing.
                    db.insertWithOnConflict(UPLOAD_TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                    Log.d(TAG, "增加一行");
                }
            }
        });

    }

    /**
     * Runs synchronously on the calling thread; if no row matches the path, nothing changes and no
     * row is created.
     */
    public void updateToUpload(String path, String uploadId) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("uploadid", uploadId);
        db.update(UPLOAD_TABLE_NAME, values, "path=?", new String[]{path});
        Log.d(TAG, "更新一行");
    }

    /**
     * Queued on the same executor as addToUpload, so an add followed by a delete for one path is
     * applied in that order; a path with no row is skipped.
     */
    public void deleteToUpload(final String srcPath) {
        mUploadWriteExecutor.execute(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = getWritableDatabase();
                if (containToUpload(srcPath)) {
                    db.delete(UPLOAD_TABLE_NAME, "path=?", new String[]{srcPath});
                    Log.d(TAG, "删除一行");
                }
            }
        });

    }

    /**
     * Returns true when at least one row matches the path; any exception while opening or querying
     * is printed and reported as false.
     */
    public boolean containToUpload(String path) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            Log.i("id---->", path);
            cursor = db.query(UPLOAD_TABLE_NAME, null, "path=?", new String[]{path}, null, null, null);
            if (cursor.getCount() > 0) {
                cursor.close();
                return true;
            } else {
                cursor.close();
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("cursor:", path);
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    public String queryUploadId(String path) {
        // Unlike containToUpload, the database is opened outside the try block, so a failure to
        // open it propagates to the caller instead of returning null.
        SQLiteDatabase db = getReadableDatabase();
        System.out.println("id---->" + path);
        Cursor cursor = null;
        try {
            cursor = db.query(UPLOAD_TABLE_NAME, null, "path=?", new String[]{path}, null, null, null);
            Log.d(TAG, "按id查询一行");
            // Only the first matching row is read; if there is no match, or the query throws, the
            // result is null.
            if (cursor.moveToNext()) {
                String uploadId = cursor.getString(cursor.getColumnIndex("uploadid"));
                cursor.close();
                return uploadId;
            } else {
                cursor.close();
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
