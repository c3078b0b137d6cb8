package com.tencent.qqpimsecure.pushcore.service.record;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.wscl.wslib.platform.FileLog;

/**
 * Records every push result (sent, shown, clicked, closed, ...) in a small database and answers
 * the counts the push rules and frequency checks ask for. A record holds the push id, the business
 * id, the content's op type, the push type, the result type and the time it was written.
 * init(Context) must run before any other call; before it, counts are 0 and record does nothing.
 */
public class PushRecordManager {

    private static final String TAG = "PushRecordManager";

    private static final String DB_NAME = "push_record.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "push_record";

    private static final String COL_PUSH_ID = "push_id";
    private static final String COL_BUSINESS_ID = "business_id";
    private static final String COL_OP_TYPE = "op_type";
    private static final String COL_PUSH_TYPE = "push_type";
    private static final String COL_RESULT_TYPE = "result_type";
    private static final String COL_TIME = "time";

    /** Result type of a push handed over for display. */
    public static final int RESULT_SENT = 1;
    /** Result type of a push closed without a click. */
    public static final int RESULT_CLOSED = 2;
    /** Result types of a click on a push window (3) and on a push notification (6). */
    public static final int RESULT_CLICKED = 3;
    public static final int RESULT_CLICKED_NOTIFICATION = 6;
    /** Result types of a push shown as a window (4) and as a notification (5). */
    public static final int RESULT_SHOWN = 4;
    public static final int RESULT_SHOWN_NOTIFICATION = 5;
    /** Result type of a click that came through the vendor push channel. */
    public static final int RESULT_CLICKED_VENDOR = 8;

    /** getRecordCount and getShownCountInHour count the records of the last hour. */
    private static final long HOUR_MILLIS = 60L * 60L * 1000L;

    private volatile RecordDbHelper dbHelper;

    private PushRecordManager() {
    }

    public static PushRecordManager getInstance() {
        return Holder.INSTANCE;
    }

    public synchronized void init(Context context) {
        if (dbHelper == null) {
            dbHelper = new RecordDbHelper(context.getApplicationContext());
        }
    }

    /**
     * Writes one result record, stamped with the current time.
     */
    public void record(long pushId, int businessId, int opType, int pushType, int resultType) {
        RecordDbHelper helper = dbHelper;
        if (helper == null) {
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put(COL_PUSH_ID, pushId);
            values.put(COL_BUSINESS_ID, businessId);
            values.put(COL_OP_TYPE, opType);
            values.put(COL_PUSH_TYPE, pushType);
            values.put(COL_RESULT_TYPE, resultType);
            values.put(COL_TIME, System.currentTimeMillis());
            helper.getWritableDatabase().insert(TABLE, null, values);
        } catch (Throwable t) {
            FileLog.logError(TAG, "record " + t);
        }
    }

    /**
     * Number of records of the given push type (the way a push was shown, key_push_type) written
     * during the last hour, any business.
     */
    public int getRecordCount(int pushType) {
        long since = System.currentTimeMillis() - HOUR_MILLIS;
        return count(COL_PUSH_TYPE + "=? AND " + COL_TIME + ">=?",
                new String[]{String.valueOf(pushType), String.valueOf(since)});
    }

    /**
     * Number of pushes shown (result types 4 and 5) during the last hour, any business.
     */
    public int getShownCountInHour() {
        long since = System.currentTimeMillis() - HOUR_MILLIS;
        return count(COL_RESULT_TYPE + " IN (?,?) AND " + COL_TIME + ">=?",
                new String[]{String.valueOf(RESULT_SHOWN), String.valueOf(RESULT_SHOWN_NOTIFICATION), String.valueOf(since)});
    }

    /**
     * Number of records of every result type for the business (source) id.
     */
    public int getTotalCount(int businessId) {
        return count(COL_BUSINESS_ID + "=?", new String[]{String.valueOf(businessId)});
    }

    /**
     * Time of the latest record of the business id, or 0 when it has none.
     */
    public long getLastTime(int businessId) {
        RecordDbHelper helper = dbHelper;
        if (helper == null) {
            return 0L;
        }
        Cursor cursor = null;
        try {
            cursor = helper.getReadableDatabase().rawQuery(
                    "SELECT MAX(" + COL_TIME + ") FROM " + TABLE + " WHERE " + COL_BUSINESS_ID + "=?",
                    new String[]{String.valueOf(businessId)});
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getLong(0);
            }
        } catch (Throwable t) {
            FileLog.logError(TAG, "getLastTime " + t);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0L;
    }

    public int getSentCount(int businessId) {
        return countTypes(businessId, RESULT_SENT);
    }

    public int getShowCount(int businessId) {
        return countTypes(businessId, RESULT_SHOWN, RESULT_SHOWN_NOTIFICATION);
    }

    public int getClickCount(int businessId) {
        return countTypes(businessId, RESULT_CLICKED, RESULT_CLICKED_NOTIFICATION, RESULT_CLICKED_VENDOR);
    }

    public int getCloseCount(int businessId) {
        return countTypes(businessId, RESULT_CLOSED);
    }

    private int countTypes(int businessId, int... resultTypes) {
        StringBuilder where = new StringBuilder(COL_BUSINESS_ID).append("=? AND ").append(COL_RESULT_TYPE).append(" IN (");
        String[] args = new String[resultTypes.length + 1];
        args[0] = String.valueOf(businessId);
        for (int i = 0; i < resultTypes.length; i++) {
            where.append(i == 0 ? "?" : ",?");
            args[i + 1] = String.valueOf(resultTypes[i]);
        }
        where.append(')');
        return count(where.toString(), args);
    }

    private int count(String where, String[] args) {
        RecordDbHelper helper = dbHelper;
        if (helper == null) {
            return 0;
        }
        Cursor cursor = null;
        try {
            cursor = helper.getReadableDatabase().rawQuery(
                    "SELECT COUNT(*) FROM " + TABLE + " WHERE " + where, args);
            if (cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (Throwable t) {
            FileLog.logError(TAG, "count " + t);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    private static class RecordDbHelper extends SQLiteOpenHelper {

        RecordDbHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COL_PUSH_ID + " INTEGER, "
                    + COL_BUSINESS_ID + " INTEGER, "
                    + COL_OP_TYPE + " INTEGER, "
                    + COL_PUSH_TYPE + " INTEGER, "
                    + COL_RESULT_TYPE + " INTEGER, "
                    + COL_TIME + " INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private interface Holder {
        PushRecordManager INSTANCE = new PushRecordManager();
    }
}
