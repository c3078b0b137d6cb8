/*
 * Opens the behavior-monitor database file and creates its single table when the file is first
 * created. The DAO relies on onCreate running again after it deletes a file it judged invalid.
 */
package garvara;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class GarvaRaHelper extends SQLiteOpenHelper {

    public GarvaRaHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        try {
            // inserttime is a VARCHAR column, so readers must parse it back into a long.
            String createTableSql = "CREATE TABLE IF NOT EXISTS obterel_user_behavior_monitor (_id INTEGER PRIMARY KEY AUTOINCREMENT,type INTEGER,packagename VARCHAR(100),inserttime VARCHAR(100))";
            database.execSQL(createTableSql);
        } catch (Exception e) {
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
