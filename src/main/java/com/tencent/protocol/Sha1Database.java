/*
 * Caches file SHA-1 values in a SQLite table keyed by absolute path and last-modified time, so a
 * stored hash applies only to the modification time it was saved with. One instance is created
 * lazily; saves run on a single-thread executor in the order they are submitted, while hasSha1 and
 * querySha1 run on the caller's thread.
 */
package com.tencent.protocol;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.tencent.cos.CosDataBaseHelper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class Sha1Database extends SQLiteOpenHelper {

    /**
     * One worker thread, so the check-then-write in saveSha1 never overlaps another save.
     */
    private Executor executor = Executors.newSingleThreadExecutor();

    public Sha1Database(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    private static volatile Sha1Database instance;

    public static Sha1Database getInstance(Context context){
        if( instance==null ){
            synchronized (CosDataBaseHelper.class){
                if( instance==null ){
                    instance = new Sha1Database(context,"FILE_SHA1_DB", null,1 );
                }
            }

        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Composite primary key: a file changed on disk gets a new row for its new time, and rows
        // for earlier times stay; both key columns hold text.
        db.execSQL("create table file_sha1_table (absolutepath varchar(255) ,lastmodifiedtime varchar(255),sha varchar(255),primary key(absolutepath,lastmodifiedtime))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Returns at once; the write runs later on the executor, so a querySha1 made right after may
     * not see it yet.
     */
    public void saveSha1(String absolutePath, String lastModifiedTime, String sha1) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // An existing row only has its sha updated; otherwise a row is inserted, and
                // CONFLICT_REPLACE replaces any row with the same key instead of failing, with
                // insert errors printed and dropped.
                if (hasSha1(absolutePath,lastModifiedTime)){
                    updateSha1(absolutePath,lastModifiedTime,sha1);
                }else{
                    SQLiteDatabase db = getWritableDatabase();
                    ContentValues cv = new ContentValues();
                    cv.put("absolutepath", absolutePath);
                    cv.put("lastmodifiedtime", lastModifiedTime);
                    cv.put("sha", sha1);
                    try {
                        db.insertWithOnConflict("file_sha1_table", null, cv,SQLiteDatabase.CONFLICT_REPLACE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.i("FileSHADataBaseHelper", "增加一行");
                }
            }
        });

    }


    /**
     * True when at least one row matches; any exception, such as a failure to open the database,
     * is treated as not found.
     */
    public boolean hasSha1(String absolutePath, String lastModifiedTime){
        Cursor c = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            c = db.query("file_sha1_table",null,"absolutepath=? AND lastmodifiedtime=?",new String[]{absolutePath,lastModifiedTime},null,null,null);
            if (c.getCount() > 0) {
                c.close();
                Log.i("FileSHADataBaseHelper", absolutePath + " :Contains true");
                return true;
            } else {
                Log.i("FileSHADataBaseHelper", absolutePath + " :Contains false");
                c.close();
                return false;
            }
        } catch (Exception e) {
            Log.i("FileSHADataBaseHelper" , absolutePath + " :Contains Exception false");
            e.printStackTrace();
            if (c != null) {
                c.close();
            }
            return false;
        }
    }



    /**
     * Called only from saveSha1 on the executor thread, after hasSha1 found the row; only the sha
     * column changes.
     */
    private void updateSha1(String absolutePath, String lastModifiedTime, String sha1) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("sha", sha1);
        db.update("file_sha1_table", cv, "absolutepath=? AND lastmodifiedtime=?", new String[]{absolutePath,lastModifiedTime});
        Log.i("FileSHADataBaseHelper", "更新一行");
    }

    /**
     * Returns the stored hash for this exact path and time, or null when no row matches or the
     * query throws.
     */
    public String querySha1(String absolutePath, String lastModifiedTime) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        String sha1 = null;
        try {
            cursor = db.query(
                    "file_sha1_table",//表名
                    null,//返回特定列
                    "absolutepath=? AND lastmodifiedtime=?",//列名条件
                    new String[]{absolutePath,lastModifiedTime},//取代条件中的问号
                    null,//分组条件（可不用了解）
                    null,//having条件（可不用了解）
                    null);//排序方式（正序或降序）
            Log.d("FileSHADataBaseHelper", "按id查询一行");
            // Only the first row is read; the primary key allows at most one.
            if (cursor.moveToNext()) {
                sha1 = cursor.getString(cursor.getColumnIndex("sha"));
                cursor.close();
                return sha1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return sha1;
    }

}
