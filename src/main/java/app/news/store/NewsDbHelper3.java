/*
 * Manages a SQLite database through SQLiteOpenHelper. On first creation it makes the table named
 * by NewsDbSchema.getPortalTableName, and on a version change it hands off to
 * NewsDbSchema.upgradeTables. The database name and version come from whoever calls the
 * constructor.
 */
package app.news.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.wscl.wslib.platform.FileLog;

public class NewsDbHelper3 extends SQLiteOpenHelper {
    private static final String TAG = "i";

    public NewsDbHelper3(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        FileLog.logInfo(TAG, "onCreate");

        // Any exception from building or running the statement is logged and swallowed, so
        // onCreate returns normally even if the table was not created.
        try {
            StringBuilder sql = new StringBuilder();

            // _id is the autoincrement key, and id is a separate integer column. IF NOT EXISTS
            // keeps the statement from failing when the table is already there.
            sql.append("CREATE TABLE IF NOT EXISTS ").append(NewsDbSchema.getPortalTableName()).append(" (")
                    .append("_id INTEGER PRIMARY KEY AUTOINCREMENT,")
                    .append("id INTEGER,")
                    .append("text VARCHAR(500),")
                    .append("url VARCHAR(500),")
                    .append("type INTEGER,")
                    .append("selected INTEGER,")
                    .append("displayindex INTEGER,")
                    .append("positionid INTEGER,")
                    .append("context VARCHAR(1000),")
                    .append("normalBg VARCHAR(200),")
                    .append("selectBg VARCHAR(200))");

            sqLiteDatabase.execSQL(sql.toString());
        } catch (Exception e) {
            FileLog.logError(TAG, "onCreate(), " + e.toString());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        FileLog.logInfo(TAG, "onUpgrade");
        // Schema migration is left to NewsDbSchema, which receives both version numbers.
        NewsDbSchema.upgradeTables(sqLiteDatabase, oldVersion, newVersion);
    }

    public boolean deleteNewsDb(Context context) {
        // Returns true only when Context.deleteDatabase removed the database named news.
        return context.deleteDatabase("news");
    }
}
