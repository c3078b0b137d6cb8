/*
 * SQLite helper for the sales usage log database, whose table name comes from a TableNameProvider.
 * This lets the DAO that passes itself as the provider decide the name. The DAO also calls
 * onCreate directly on each open, and the IF NOT EXISTS clause makes those repeat calls harmless.
 */
package sales.dbhelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SalesLogOpenHelper extends SQLiteOpenHelper {

    private TableNameProvider tableNameProvider;

    public SalesLogOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                              int version, TableNameProvider provider) {
        super(context, name, factory, version);
        this.tableNameProvider = provider;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableNameProvider.getTableName()
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,type INTEGER,sourcetype INTEGER,appname VARCHAR(100),"
                    + "packagename VARCHAR(100),versionname VARCHAR(100),versioncode INTEGER,certmd5 VARCHAR(100),"
                    + "isrecommend INTEGER,extend VARCHAR(500),fail INTEGER,filesize INTEGER,url VARCHAR(500),"
                    + "cmscategoryid VARCHAR(100),cmstopicid VARCHAR(100),bussinessstream VARCHAR(1000),"
                    + "cloudext VARCHAR(1000),channelid VARCHAR(100))");
        } catch (Exception e) {
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Deletes by a fixed file name, not by the name argument given to the constructor; the DAO
     * passes that same name there.
     */
    public boolean deleteDatabaseFile(Context context) {
        return context.deleteDatabase("salesusagelog.db");
    }
}
