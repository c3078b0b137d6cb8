// Stands in for the phone's SIM card phone book (the telephony IccProvider, authority icc) under
// the test host, which has none. Plain SQLite (in memory, empty at start: a SIM with no contacts)
// at icc/adn: rows of name, number and emails with an _id, in the order they were put on the SIM
// (the provider ignores a sort order, as the phone's does). Entries are added as the phone's SIM
// tools add them: "tag" (the name), "number", "emails". Other SIM paths are unknown URLs. Reading
// needs READ_CONTACTS, writing WRITE_CONTACTS.
package phonestore;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class IccProvider extends ContentProvider {

    private static final String AUTHORITY = "icc";
    private static final int ADN = 1;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "adn", ADN);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE adn (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, number TEXT, emails TEXT)");
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        getContext().enforceCallingOrSelfPermission(Manifest.permission.READ_CONTACTS, "reading the SIM");
        match(uri);
        return db.query("adn", projection == null ? new String[]{"name", "number", "emails", "_id"} : projection,
                selection, selectionArgs, null, null, "_id");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        getContext().enforceCallingOrSelfPermission(Manifest.permission.WRITE_CONTACTS, "writing the SIM");
        match(uri);
        ContentValues v = new ContentValues();
        v.put("name", values.getAsString("tag"));
        v.put("number", values.getAsString("number"));
        v.put("emails", values.getAsString("emails"));
        long id = db.insertOrThrow("adn", null, v);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    /** The app changes no SIM entry. */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Cannot update " + uri);
    }

    /** The app deletes no SIM entry. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Cannot delete " + uri);
    }

    private static void match(Uri uri) {
        if (MATCHER.match(uri) != ADN) {
            throw new IllegalArgumentException("Unknown URL " + uri);
        }
    }
}
