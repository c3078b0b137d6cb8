package app.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the birthday database and creates its table "bd". BirthdayDao queries the table without
 * naming columns and reads them by index, so the column order below is part of the contract:
 * localUniqueID 0, operation 1, content 2, memoryType 3, remindScheme 4, star 5, myself 6,
 * phone1-phone5 7-11, calendar 12, year 13, month 14, day 15, isLeapMonth 16, remainDays 17,
 * intimacy 18, weight 19, qq 20, source 21, serverID 22, ver 23, md5 24, lastNotice 25.
 */
public class DbHelper extends SQLiteOpenHelper {

    private static final String TABLE = "bd";

    private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + " ("
            + "localUniqueID TEXT, "
            + "operation INTEGER, "
            + "content TEXT, "
            + "memoryType INTEGER, "
            + "remindScheme INTEGER, "
            + "star INTEGER, "
            + "myself INTEGER, "
            + "phone1 TEXT, "
            + "phone2 TEXT, "
            + "phone3 TEXT, "
            + "phone4 TEXT, "
            + "phone5 TEXT, "
            + "calendar INTEGER, "
            + "year INTEGER, "
            + "month INTEGER, "
            + "day INTEGER, "
            + "isLeapMonth INTEGER, "
            + "remainDays INTEGER, "
            + "intimacy INTEGER, "
            + "weight REAL, "
            + "qq TEXT, "
            + "source INTEGER, "
            + "serverID INTEGER, "
            + "ver INTEGER, "
            + "md5 TEXT, "
            + "lastNotice INTEGER)";

    public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /**
     * Drops the table with all its records and creates it empty again.
     */
    public void recreate(Context context) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }
}
