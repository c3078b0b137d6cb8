package softrecorddb;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.AppContext;
import softrecord.SoftRecordDao;

/**
 * SQLite store of the software records (softrecord.db, table soft_record): one row per package,
 * with its name, version code and the time it was recorded. Every call opens and closes the
 * database under a class-wide lock.
 */
public class SoftRecordDb implements SoftRecordDao {

    private static final String DB_NAME = "softrecord.db";
    private static final String TABLE = "soft_record";

    private final Context context;

    public SoftRecordDb() {
        this.context = AppContext.context;
    }

    @Override
    public void addRecord(String packageName, String name, int versionCode) {
        if (context == null || packageName == null) {
            return;
        }
        synchronized (SoftRecordDb.class) {
            Helper helper = new Helper(context);
            try {
                SQLiteDatabase db = helper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("packagename", packageName);
                values.put("name", name);
                values.put("versioncode", versionCode);
                values.put("inserttime", System.currentTimeMillis());
                db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                helper.close();
            }
        }
    }

    private static final class Helper extends SQLiteOpenHelper {

        Helper(Context context) {
            super(context, DB_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " packagename TEXT UNIQUE, name TEXT, versioncode INTEGER, inserttime INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
