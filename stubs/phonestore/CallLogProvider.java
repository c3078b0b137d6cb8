// Stands in for the phone's system call log provider (CallLog, authority call_log) under the test
// host, which has none. Plain SQLite (in memory, empty at start): the calls table with
// CallLog.Calls' columns at calls and calls/#, newest first unless the caller sorts. Reading needs
// READ_CALL_LOG, writing WRITE_CALL_LOG.
package phonestore;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.CallLog.Calls;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CallLogProvider extends ContentProvider {

    private static final int CALLS = 1;
    private static final int CALL_ID = 2;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(CallLog.AUTHORITY, "calls", CALLS);
        MATCHER.addURI(CallLog.AUTHORITY, "calls/#", CALL_ID);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT,"
                + " presentation INTEGER NOT NULL DEFAULT 1, post_dial_digits TEXT NOT NULL DEFAULT '',"
                + " via_number TEXT NOT NULL DEFAULT '', date INTEGER, duration INTEGER, data_usage INTEGER,"
                + " type INTEGER, features INTEGER NOT NULL DEFAULT 0, subscription_component_name TEXT,"
                + " subscription_id TEXT, phone_account_address TEXT, new INTEGER, name TEXT, numbertype INTEGER,"
                + " numberlabel TEXT, countryiso TEXT, voicemail_uri TEXT, is_read INTEGER, geocoded_location TEXT,"
                + " lookup_uri TEXT, matched_number TEXT, normalized_number TEXT, photo_id INTEGER NOT NULL DEFAULT 0,"
                + " photo_uri TEXT, formatted_number TEXT, last_modified INTEGER DEFAULT 0)");
        return true;
    }

    /** The app asks for no types. */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        getContext().enforceCallingOrSelfPermission(Manifest.permission.READ_CALL_LOG, "reading the call log");
        return db.query("calls", projection, select(uri, selection), args(uri, selectionArgs), null, null,
                TextUtils.isEmpty(sortOrder) ? Calls.DEFAULT_SORT_ORDER : sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        getContext().enforceCallingOrSelfPermission(Manifest.permission.WRITE_CALL_LOG, "writing the call log");
        if (MATCHER.match(uri) != CALLS) {
            throw new IllegalArgumentException("Unknown URL " + uri);
        }
        ContentValues v = values == null ? new ContentValues() : new ContentValues(values);
        v.remove(Calls._ID);
        v.put(Calls.LAST_MODIFIED, System.currentTimeMillis());
        long id = db.insertOrThrow("calls", Calls.NUMBER, v);
        notifyChange();
        return ContentUris.withAppendedId(Calls.CONTENT_URI, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        getContext().enforceCallingOrSelfPermission(Manifest.permission.WRITE_CALL_LOG, "writing the call log");
        ContentValues v = values == null ? new ContentValues() : new ContentValues(values);
        v.put(Calls.LAST_MODIFIED, System.currentTimeMillis());
        int count = db.update("calls", v, select(uri, selection), args(uri, selectionArgs));
        if (count > 0) {
            notifyChange();
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        getContext().enforceCallingOrSelfPermission(Manifest.permission.WRITE_CALL_LOG, "writing the call log");
        int count = db.delete("calls", select(uri, selection), args(uri, selectionArgs));
        if (count > 0) {
            notifyChange();
        }
        return count;
    }

    /** All operations of a batch are applied, or none. */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        db.beginTransaction();
        try {
            ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    private static String select(Uri uri, String selection) {
        switch (MATCHER.match(uri)) {
            case CALLS:
                return selection;
            case CALL_ID:
                String id = "_id = ?";
                return TextUtils.isEmpty(selection) ? id : id + " AND (" + selection + ")";
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
    }

    /** The arguments of select's selection: the URI's id, if any, then the caller's. */
    private static String[] args(Uri uri, String[] selectionArgs) {
        if (MATCHER.match(uri) != CALL_ID) {
            return selectionArgs;
        }
        List<String> args = new ArrayList<String>();
        args.add(String.valueOf(ContentUris.parseId(uri)));
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        return args.toArray(new String[0]);
    }

    private void notifyChange() {
        getContext().getContentResolver().notifyChange(Calls.CONTENT_URI, null);
    }
}
